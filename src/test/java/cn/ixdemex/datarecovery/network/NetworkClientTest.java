/*
 * Exercises NetworkClient directly. One test checks the multipart body that uploadImage builds by
 * having the stub echo back the request's content type and raw text. The other stops the stub so
 * that a connection failure reaches onError. Both wait through StubServerRule's Reply.
 */
package cn.ixdemex.datarecovery.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.ixdemex.datarecovery.StubServerRule;
import cn.ixdemex.datarecovery.StubServerRule.Reply;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkClientTest {
    @Rule
    public final StubServerRule server = new StubServerRule();
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /** The form reaches the server named in the code's URL, redirected to the stub by AppConfig.serverUrl. */
    @Test
    public void uploadImageSendsThePictureAsAMultipartForm() throws Exception {
        File picture = folder.newFile("photo.jpg");
        Files.write(picture.toPath(), "picture-bytes".getBytes("UTF-8"));
        // Replaces the upload route with an echo. StubServer.ok wraps the echo, so the result is
        // read from its data member below.
        server.stub.route("/api/third/uploads", request -> {
            JsonObject echo = new JsonObject();
            echo.addProperty("type", request.headers.get("content-type"));
            echo.addProperty("body", request.text());
            return StubServer.ok(echo);
        });

        Reply reply = new Reply();
        // 3 and 7 are expected as the repairId and position parts, as the patterns below check.
        NetworkClient.uploadImage("https://sdkphoto.example/api/third/uploads", picture, 3, 7, reply);

        JsonObject seen = JsonParser.parseString(reply.await().result).getAsJsonObject().getAsJsonObject("data");
        String body = seen.get("body").getAsString();
        assertTrue(reply.onMainThread);
        assertTrue(seen.get("type").getAsString().startsWith("multipart/form-data"));
        // Each pattern finds a part by its name, skips any further header lines, then requires the
        // blank CRLF line and the exact value. For the file part, that value is the bytes written
        // above.
        assertTrue(body, body.matches("(?s).*name=\"file\"; filename=\"photo.jpg\"\r\n(?:[^\r\n]+\r\n)*\r\npicture-bytes\r\n.*"));
        assertTrue(body, body.matches("(?s).*name=\"repairId\"\r\n(?:[^\r\n]+\r\n)*\r\n3\r\n.*"));
        assertTrue(body, body.matches("(?s).*name=\"position\"\r\n(?:[^\r\n]+\r\n)*\r\n7\r\n.*"));
    }

    @Test
    public void anUnreachableServerReachesOnError() {
        // Stops the rule's stub up front, so nothing answers at its address.
        server.stub.stop();
        Reply reply = new Reply();
        // No route matters here, because the connection itself fails.
        NetworkClient.postMultipart("https://sdkphoto.example/api/third/status", "key", reply);

        assertTrue(reply.await().error != null);
        assertEquals(null, reply.result);
    }
}
