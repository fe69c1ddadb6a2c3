/*
 * Shows a modal captcha dialog whose view is built from a layout on the first show. Each show that
 * opens it, and each tap on the image, fetches a new image and code id through RequestHelper.
 * Confirming with non-empty text reports to the MCallBack given to setCallback and closes the
 * dialog. Cancelling or a failed fetch reports to the global DallaliaListenerWrapper instead and
 * closes it. After closing, getVerifyCodeInfo still reads the typed text and the last code id,
 * because close drops only the dialog reference.
 */
package com.dallalia.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallalia.sdk.R;
import com.dallalia.sdk.core.RequestHelper;
import com.dallalia.sdk.plugin.DallaliaListenerWrapper;
import com.dallalia.sdk.plugin.callback.DallaliaSDKListener;
import com.dallalia.sdk.plugin.callback.MCallBack;
import com.cymevo.m.cthttp.listener.BaseListener;
import com.cymevo.m.cthttp.response.BaseResponse;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;

import org.json.JSONObject;

public class VerifyCodeDialog implements View.OnClickListener {
    private Context context;
    private View layout;
    private AlertDialog mDialog;
    private TextView confirmButton;
    private TextView cancelButton;
    private EditText verify_code;
    private TextView verifyTitle;
    private ImageView verifyImage;
    private String verifyCodeID;
    private int titleId;
    private MCallBack mCallback;

    public VerifyCodeDialog(Context context, int status) {
        this.context = context;
        // The status code only picks the title text; it is resolved once here and applied when the
        // view is built.
        this.titleId = this.getTitleIdByStatusCode(status);

    }

    /**
     * @param callback the callback to set
     */
    public void setCallback(MCallBack callback) {
        this.mCallback = callback;
    }

    /**
     * 显示Dialog
     */
    public void show() {
        // The view is built lazily and rebuilt after close, since close sets mDialog to null. A
        // rebuilt dialog starts with an empty input field.
        if (this.mDialog == null) {
            this.createVerifyCodeDialog();
        }
        // A dialog that is already visible is left as it is, and no new image is requested.
        if (this.mDialog.isShowing()) {
            return;
        }
        this.mDialog.show();
        this.getVerifyImage();
    }

    /**
     * 创建dialog
     */
    private void createVerifyCodeDialog() {
        this.layout = LayoutInflater.from(context).inflate(
                R.layout.comfunsdk_verifycode_dialog, null);
        this.mDialog = new AlertDialog.Builder(new ContextThemeWrapper(
                this.context, R.style.dallalia_customdialog)).create();
        this.mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.mDialog.setView(this.layout, 0, 0, 0, 0);
        // Not cancelable, so the back key cannot dismiss it; only confirm, cancel or a failed
        // image fetch close it through close().
        this.mDialog.setCancelable(false);

        this.verifyTitle = (TextView) layout
                .findViewById(R.id.verifycode_title);
        this.verifyTitle.setText(this.titleId);
        this.confirmButton = (TextView) layout
                .findViewById(R.id.verifycode_confirm);
        this.cancelButton = (TextView) layout
                .findViewById(R.id.verifycode_cancel);
        this.verifyImage = (ImageView) layout
                .findViewById(R.id.acquire_verify_image);
        this.verify_code = (EditText) layout.findViewById(R.id.verify_code);

        this.confirmButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        this.verifyImage.setOnClickListener(this);
    }

    /**
     * 验证码按钮的点击事件
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.verifycode_confirm) {
            // Empty input shows a toast and keeps the dialog open, while whitespace-only input is
            // accepted as entered.
            if (this.getVerifyCodeString().equals("")) {
                Toast.makeText(this.context, R.string.dallalia_verify_title_1,
                        Toast.LENGTH_SHORT).show();
            } else {
                // mCallback must have been set through setCallback by now. The callback gets only
                // 0, an empty message and null, and the entered text stays readable through
                // getVerifyCodeInfo.
                this.mCallback.onCompleted(0, "", null);
                this.close();
            }
        } else if (id == R.id.verifycode_cancel) {
            // Cancelling reports LOGIN_CANCALED to the global listener, not to mCallback.
            DallaliaListenerWrapper.getInstance().onCallback(
                    DallaliaSDKListener.LOGIN_CANCALED, "cancel verifycode", null);
            this.close();
        } else if (id == R.id.acquire_verify_image) {
            this.getVerifyImage();
            // Refreshing the image resets the title to the default, replacing the expired or
            // wrong-code title chosen from the status.
            this.verifyTitle.setText(R.string.dallalia_verify_title_1);
        }
    }

    /**
     * 获取验证码图片和验证码ID
     */
    private void getVerifyImage() {
        String url = RequestHelper.getInstance().getGetVerifyCodeHost();
        RequestHelper.getInstance().sendUserGetJsonRequest(url,
                new BaseListener.Listener<JSONObject>() {
                    @Override
                    public void onError(int errorCode, Exception exception,
                                        BaseResponse rawResponse) {
                        // Any failed image request is reported as LOGIN_TIMEOUT whatever its error
                        // code, and then the dialog closes.
                        DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.LOGIN_TIMEOUT, "network error", null);
                        VerifyCodeDialog.this.close();
                    }

                    @Override
                    public void onSuccess(JSONObject response,
                                          BaseResponse rawResponse) {
                        try {
                            JSONObject dataJson = response
                                    .getJSONObject("Data");
                            String verifyCode = dataJson
                                    .getString("VerifyCodeImage");
                            // The new code id replaces the previous one, so getVerifyCodeInfo
                            // pairs the typed text with the most recent id.
                            VerifyCodeDialog.this.verifyCodeID = dataJson
                                    .getString("CodeID");
                            // The image arrives as Base64 text. Invalid Base64 throws
                            // IllegalArgumentException, which the catch below swallows.
                            byte[] verifyCodeByte = Base64.decode(verifyCode,
                                    Base64.DEFAULT);
                            BitmapFactory.Options opt = new BitmapFactory.Options();
                            InputStream input = new ByteArrayInputStream(
                                    verifyCodeByte);
                            SoftReference<Bitmap> softRef = new SoftReference<Bitmap>(
                                    BitmapFactory.decodeStream(input, null, opt));
                            Bitmap verifyCodeBitmap = softRef.get();
                            VerifyCodeDialog.this.verifyImage
                                    .setImageBitmap(verifyCodeBitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });

    }

    /**
     * 获取验证码内容
     */
    private String getVerifyCodeString() {
        String verifyCode = "";
        // Before the dialog has been built the field is null, so the result is the empty string.
        if (null != this.verify_code) {
            verifyCode = this.verify_code.getText().toString();
        }
        return verifyCode;
    }

    private String getVerifyCodeID() {
        return this.verifyCodeID;
    }

    /**
     * 构造验证码
     *
     * @return
     */
    public JSONObject getVerifyCodeInfo() {
        JSONObject codeInfo = new JSONObject();
        try {
            // Before any successful image fetch the id is null, and JSONObject.put with a null
            // value leaves CodeID out of the result.
            codeInfo.put("CodeID", this.getVerifyCodeID());
            codeInfo.put("VerifyCode", this.getVerifyCodeString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return codeInfo;
    }

    private void close() {
        // The dialog is dismissed only for an Activity context that is not finishing. Otherwise
        // mDialog stays set and a later show reuses it.
        if (this.context == null) {
            return;
        }
        if (!(this.context instanceof Activity)) {
            return;
        }
        if (((Activity) this.context).isFinishing()) {
            return;
        }
        if (this.mDialog != null) {
            this.mDialog.dismiss();
            this.mDialog = null;
        }
    }

    private int getTitleIdByStatusCode(int statusCode) {
        int titleId = R.string.dallalia_verify_title_1;

        int LOGIN_VERIFYCODE_EXPIRED = 20121;
        int REGISTER_VERIFYCODE_EXPIRED = 20235;
        int LOGIN_VERIFYCODE_ERROR = 20122;
        int REGISTER_VERIFYCODE_ERROR = 20236;

        // Codes 20121 and 20235 choose title 2, codes 20122 and 20236 choose title 3, and any
        // other code keeps title 1.
        if (statusCode == LOGIN_VERIFYCODE_EXPIRED
                || statusCode == REGISTER_VERIFYCODE_EXPIRED) {
            titleId = R.string.dallalia_verify_title_2;
        } else if (statusCode == LOGIN_VERIFYCODE_ERROR
                || statusCode == REGISTER_VERIFYCODE_ERROR) {
            titleId = R.string.dallalia_verify_title_3;
        }
        return titleId;
    }
}
