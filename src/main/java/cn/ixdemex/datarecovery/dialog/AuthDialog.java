/*
 * Presents the user-agreement and privacy-policy consent text in a centred dialog fragment, with
 * the last mention of each document title made tappable and coloured. Tapping a title opens the
 * matching page in WWWebActivity. Refusing ends the process through System.exit. Agreeing only
 * calls the registered AgreeListener, which has to close the dialog itself. The window is sized
 * inside onCreateView, so it relies on getDialog() already returning the dialog at that point.
 */
package cn.ixdemex.datarecovery.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.ixdemex.datarecovery.R;
import cn.ixdemex.datarecovery.ui.WWWebActivity;

public class AuthDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Set through setAgreeListener before the agree button is tapped; if it is null, agreeing does
     * nothing.
     */
    private AgreeListener agreeListener;
    private TextView contentView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is built, which is why it sits in onCreate rather
        // than onCreateView.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.ImportVideoDialog1);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout attributes from the XML are not applied;
        // the window size comes from setWindowLayout instead.
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.auth_dialog, null);
        rootView.findViewById(R.id.btn_no).setOnClickListener(this);
        rootView.findViewById(R.id.btn_agree).setOnClickListener(this);
        contentView = rootView.findViewById(R.id.authContent);
        // The span offsets below count back from the end of this text, so any edit to its closing
        // sentence changes which characters become links.
        SpannableStringBuilder sb = new SpannableStringBuilder("感谢您信任并使用我们的产品及服务。\n" +
                "为了让您能够便捷、安全地使用产品和享受服务，您应该仔细阅读并理解《用户协议》的全部内容。" +
                "基于对您的个人信息安全的重视，我们也制定了独立的《隐私政策》。在此，我们提示您仔细阅读并理解《用户协议》" +
                "我们将通过《用户协议》向您说明在您使用我们的产品及服务时，双方的权利和义务；并通过《隐私政策》向您说明我们" +
                "如何收集、使用、储存和分享您的个人信息，以及我们为您提供的访问、更新、控制和保护这些信息的方式。" +
                "《用户协议》与《隐私政策》与我们提供的产品及服务息息相关，请您务必仔细阅读。\n" +
                "您点击“同意”，即表示您已经阅读并同意《用户协议》与《隐私政策》的全部条款。" +
                "我们将持续为您提供优质的产品及服务，并一直致力于保护您的个人信息安全。" +
                "如果您点击“不同意”，将可能导致您无法继续使用我们的产品及服务。\n" +
                "如果您对于《用户协议》与《隐私政策》的内容有任何的疑问、意见或建议，欢迎您通综过对应文本中提供的联系方式与我们取得联系。\n(请您仔细阅读《用户协议》与《隐私政策》以了解详尽内容。)");
        ClickableSpan span1 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Clears the highlight color so the tapped link is not drawn with a selection
                // background.
                contentView.setHighlightColor(getResources().getColor(android.R.color.transparent));
                openProtocol(1);
            }
        };
        ClickableSpan span2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                contentView.setHighlightColor(getResources().getColor(android.R.color.transparent));
                openProtocol(2);
            }
        };
        // The text ends with 《用户协议》与《隐私政策》以了解详尽内容。), so length-22 up to length-16 covers the six
        // characters 《用户协议》 and length-15 up to length-9 covers 《隐私政策》, leaving the single 与
        // between them plain.
        sb.setSpan(span1, sb.length() - 22, sb.length() - 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(span2, sb.length() - 15, sb.length() - 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The same two ranges are coloured with start_color so the links stand out from the body
        // text.
        sb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.start_color)), sb.length() - 22, sb.length() - 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.start_color)), sb.length() - 15, sb.length() - 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what routes taps on the text to the ClickableSpans; without it the
        // spans would not respond.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        contentView.setText(sb);
        setWindowLayout();
        return rootView;
    }

    /**
     * Type 1 opens the user-agreement page with the extra type set to 2, type 2 opens the
     * privacy-policy page with the extra type set to 1, and any other value does nothing.
     */
    private void openProtocol(int type) {
        switch (type) {
            case 1:
                Intent intent1 = new Intent(getActivity(), WWWebActivity.class);
                intent1.putExtra("url","https://www.recovery-app.example/article/detail/1userprotocol.html");
                intent1.putExtra("type", 2);
                startActivity(intent1);
                break;
            case 2:
                Intent intent2 = new Intent(getActivity(), WWWebActivity.class);
                intent2.putExtra("url","https://www.recovery-app.example/article/detail/1privateprotocol.html");
                intent2.putExtra("type", 1);
                startActivity(intent2);
                break;
            default:
                break;
        }
    }

    private void setWindowLayout() {
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Clearing the decor padding and background lets the layout's own edges define the visible
        // card.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        // Width is the screen width minus 32dp on each side; for example 1080px at density 3 gives
        // 1080 - 2*96 = 888px.
        params.width = metrics.widthPixels - (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, metrics) * 2);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_no:
                // Refusing ends the whole process rather than just closing the dialog.
                System.exit(0);
                break;
            case R.id.btn_agree:
                if (agreeListener != null) {
                    // The dialog is not dismissed here; the listener decides what happens next.
                    agreeListener.onAgree();
                }
                break;
            default:
                break;
        }
    }

    public void setAgreeListener(AgreeListener agreeListener) {
        this.agreeListener = agreeListener;
    }

    public interface AgreeListener {
        void onAgree();
    }
}
