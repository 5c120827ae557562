/*
 * Splits the raw answer on semicolons and keeps the text inside the braces of the resultStatus
 * part; all other parts are ignored.
 */
package cn.ixdemex.datarecovery.pay;

import android.text.TextUtils;

/**
 * The answer of PayTask.pay, in the form resultStatus={9000};memo={...};result={...}.
 */
public class PayResult {
    private static final String STATUS = "resultStatus={";

    private String resultStatus;

    public PayResult(String rawResult) {
        // Null or empty input leaves resultStatus null.
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String part : rawResult.split(";")) {
            if (part.startsWith(STATUS) && part.endsWith("}")) {
                // For resultStatus={9000}, this drops the 14-character prefix and the closing
                // brace, leaving 9000. A later matching part would overwrite an earlier one.
                resultStatus = part.substring(STATUS.length(), part.length() - 1);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
