/*
 * Runs a phone-number login or account-binding flow as a chain of up to three modal dialogs owned
 * by one shared instance: a number-entry dialog, an SMS-code dialog and an image-captcha dialog.
 * Callers must call init with an Activity context and the login-or-bind mode, and setCallback,
 * before show opens the number dialog. Its continue button validates the number and switches to
 * the SMS dialog, and building that dialog sends the SMS request. If the server reply needs a
 * captcha, the captcha dialog replaces the SMS dialog, and once an answer is typed the SMS dialog
 * is rebuilt and the request resent with the captcha id and answer. Each switch dismisses and
 * nulls the dialogs it leaves, while cancel or a network error reports to the SDK listener wrapper
 * and closes every dialog.
 */
package com.dallalia.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dallalia.sdk.DallaliaSDKManager;
import com.dallalia.sdk.R;
import com.dallalia.sdk.core.RequestHelper;
import com.dallalia.sdk.plugin.DallaliaListenerWrapper;
import com.dallalia.sdk.plugin.callback.DallaliaSDKListener;
import com.dallalia.sdk.plugin.callback.MCallBack;
import com.cymevo.m.cthttp.listener.BaseListener;
import com.cymevo.m.cthttp.response.BaseResponse;

import java.io.ByteArrayInputStream;
import java.lang.ref.SoftReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Serves as the click listener for every button and edit field of all three dialogs, routing each
 * click by view id in onClick.
 */
public class MobileLoginDialog implements View.OnClickListener {
    /**
     * Eagerly created shared instance. Dialogs are built against whatever mContext held when they
     * were created, and they are rebuilt only after close or a switch has nulled them.
     */
    private static MobileLoginDialog instance = new MobileLoginDialog();
    private static String TAG = "MobileLoginDialog";

    /**
     * Must be an Activity: setDialogSize casts it to Activity, and close does nothing unless it is
     * an Activity that is not finishing.
     */
    private Context mContext;
    private Dialog mPhoneNumDialog;
    private Dialog mVerifyPhoneDialog;
    private Dialog mVerifyCodeDialog;
    private TextView mPhoneWarning;
    private TextView mVerifyWarning;
    private TextView mVerifyHint;
    private CountDownTextView mCountDownTextView;
    private Button mLoginOrBind;
    private ImageView mVerifyImage;
    private EditText mPhoneNum;
    private EditText mVerifyPhone;
    private Spinner mInternationalCode;
    private EditText mVerifyCode;
    /**
     * Captcha id from the latest image response. It is sent back with the typed answer so the
     * server can pair the two.
     */
    private String verifyCodeID;
    private TextView mVerifyCodeTitle;
    /**
     * Title resource chosen from the last status code. It is read only when the captcha dialog is
     * built, so a later code on an existing dialog does not change the title.
     */
    private int mVerifyCodeTitleId;
    /**
     * Receives onCompleted(0, "", null) when the typed SMS code passes the local checks, so it
     * must be set before the login/bind button is pressed.
     */
    private MCallBack mCallback;
    /**
     * 是否有开通手机
     */
    private boolean isMobileLogin = false;
    /**
     * When true, requests go to the login SMS endpoint and the button reads login. When false, the
     * bind endpoint is used, verifyCodeType 16 is added and the button reads bind.
     */
    private boolean isLogin = true;

    public static MobileLoginDialog getInstance(){
        return instance;
    }

    public MobileLoginDialog(){
    }

    /**
     * Only stores state and builds no views. The context is used by dialogs created after this
     * call, while the mode is read at each SMS request and when the SMS dialog is built.
     */
    public void init(Context context,boolean isLogin) {
        mContext = context;
        this.isLogin = isLogin;
    }

    public void setCallback(MCallBack callback){
        mCallback = callback;
    }

    /**
     * Builds the number dialog on first use and clears the previous warning. The early return
     * means a second call while the dialog is showing leaves its warning text as it is.
     */
    public void show() {
        if(mPhoneNumDialog == null) {
            createPhoneNumDialog();
        }
        if(mPhoneNumDialog.isShowing()) {
            return;
        }
        mPhoneWarning.setText("");
        mPhoneNumDialog.show();
        setDialogSize(mPhoneNumDialog);
    }

    /**
     * Building the SMS dialog also sends the SMS request and starts the 60-second countdown, so
     * every return here after the dialog was nulled sends a fresh request. The new dialog is shown
     * before the old ones are dismissed. When coming from the captcha dialog,
     * createVerifyPhoneDialog can therefore still read the captcha fields before that dialog is
     * released below.
     */
    private void switchToVerifyDialog() {
        if(mVerifyPhoneDialog == null) {
            createVerifyPhoneDialog();
        }
        if(mVerifyPhoneDialog.isShowing()) {
            return;
        }
        mVerifyPhoneDialog.show();
        setDialogSize(mVerifyPhoneDialog);
        if(null != mPhoneNumDialog) {
            mPhoneNumDialog.dismiss();
            mPhoneNumDialog = null;
        }
        if(null != mVerifyCodeDialog) {
            mVerifyCodeDialog.dismiss();
            mVerifyCodeDialog = null;
        }
    }

    /**
     * 根据相应的错误信息返回用户对应的弹窗标题
     */
    private int getTitleIdByStatusCode(int code) {
        // Defaults to the first title for any code outside the expired and wrong-code groups. For
        // example, REGISTER_VERIFYCODE_ERROR gives title_3 and LOGIN_VERIFYCODE_EXPIRED gives
        // title_2.
        int titleId = R.string.dallalia_verify_title_1;
        switch (code) {
            case RequestHelper.LOGIN_VERIFYCODE_EXPIRED:
            case RequestHelper.REGISTER_VERIFYCODE_EXPIRED:
                titleId = R.string.dallalia_verify_title_2;
                break;
            case RequestHelper.LOGIN_VERIFYCODE_ERROR:
            case RequestHelper.REGISTER_VERIFYCODE_ERROR:
                titleId = R.string.dallalia_verify_title_3;
                break;
            default:
                break;
        }
        return titleId;
    }

    /**
     * The title id is assigned before creation because createVerifyCodeDialog reads it. Each time
     * the captcha dialog is newly shown it fetches a fresh image, and the SMS dialog is dropped,
     * so its countdown and typed code are lost until it is rebuilt.
     */
    private void switchToVerifyCodeDialog(int code) {
        mVerifyCodeTitleId = getTitleIdByStatusCode(code);
        if(mVerifyCodeDialog == null) {
            createVerifyCodeDialog();
        }
        if(mVerifyCodeDialog.isShowing()) {
            return;
        }
        mVerifyCodeDialog.show();
        setDialogSize(mVerifyCodeDialog);
        getVerifyImage();
        if(null != mPhoneNumDialog) {
            mPhoneNumDialog.dismiss();
            mPhoneNumDialog = null;
        }
        if(null != mVerifyPhoneDialog) {
            mVerifyPhoneDialog.dismiss();
            mVerifyPhoneDialog = null;
        }
    }

    /**
     * Width is a fraction of the display width, and height follows from a fixed aspect ratio. In
     * landscape on a 1920-wide display this gives 1200 x 696 (1200 / 1.722, truncated). In
     * portrait on a 1080-wide display it gives 972 x 648. Any failure, such as a non-Activity
     * context failing the cast, is caught and leaves the default size.
     */
    private void setDialogSize(Dialog dialog) {
        Window window = null;
        try {
            window = dialog.getWindow();
            if(window == null) {
                return;
            }
            Display d = ((Activity) mContext).getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams p = window.getAttributes();
            if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                p.width = (int) (d.getWidth() * 0.625);
                p.height = (int) (p.width / 1.722);
            } else {
                p.width = (int) (d.getWidth() * 0.9);
                p.height = (int) (p.width / 1.5);
            }
            window.setAttributes(p);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog is not cancelable, so the back key and outside taps do not dismiss it. The close
     * button is the exit, and it reports a cancel.
     */
    private void createPhoneNumDialog() {
        mPhoneNumDialog = new Dialog(mContext, R.style.dallalia_customdialog_2);
        mPhoneNumDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mPhoneNumDialog.setContentView(R.layout.comfunsdk_phonenum_dialog);
        mPhoneNumDialog.setCancelable(false);
        mPhoneNum =  mPhoneNumDialog.findViewById(R.id.phonenum_editText);
        setEditTextHintSize(mPhoneNum, mContext.getResources().getString(R.string.dallalia_phonenum_edit_hint), 12);
        mPhoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field again rather than using s. The setText below re-enters this
                // watcher, which stops once the cleaned text equals the field.
                String str = mPhoneNum.getText().toString();
                String intern = mInternationalCode.getSelectedItem().toString();
                // A pasted number that begins with the selected country code has that prefix
                // removed first, because getPhoneNum prepends the code separately.
                if(str.startsWith(intern)) {
                    str = str.substring(intern.length(), str.length());
                }
                String regEx = "[^0-9]";
                Pattern p = Pattern.compile(regEx);
                Matcher m = p.matcher(str);
                // Keeps only digits and caps the result at ten. Typing "12a34" leaves "1234", and
                // pasting twelve digits keeps the first ten.
                String result = m.replaceAll("").trim();
                if(result.length() > 10) {
                    result = result.substring(0, 10);
                }
                // Writes back only when the text changed, which ends the re-entry. The cursor is
                // moved to the end because setText would otherwise leave it at the start.
                if(!mPhoneNum.getText().toString().equals(result)) {
                    mPhoneNum.setText(result);
                    mPhoneNum.setSelection(result.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        // The spinner's selected item string is the country prefix used by getPhoneNum,
        // getVerifyPhoneHint and the watcher above.
        mInternationalCode = mPhoneNumDialog.findViewById(R.id.phonenum_spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(mContext, R.array.phonenum_spingarr,
                R.layout.comfunsdk_phonenum_spinner);
        adapter.setDropDownViewResource(R.layout.comfunsdk_phonenum_spinner_dropdown);
        mInternationalCode.setAdapter(adapter);
        mPhoneWarning = mPhoneNumDialog.findViewById(R.id.phonenum_warning);
        // Tapping the field clears the warning left by a failed number check.
        mPhoneNum.setOnClickListener(this);
        mPhoneNumDialog.findViewById(R.id.phonenum_close).setOnClickListener(this);
        mPhoneNumDialog.findViewById(R.id.phonenum_continue).setOnClickListener(this);
    }

    private void createVerifyPhoneDialog() {
        mVerifyPhoneDialog = new Dialog(mContext, R.style.dallalia_customdialog_2);
        mVerifyPhoneDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mVerifyPhoneDialog.setContentView(R.layout.comfunsdk_verifyphone_dialog);
        mVerifyPhoneDialog.setCancelable(false);
        mVerifyPhone = mVerifyPhoneDialog.findViewById(R.id.verifyphone_editText);
        setEditTextHintSize(mVerifyPhone, mContext.getResources().getString(R.string.dallalia_verifyphone_edit_hint), 12);
        mVerifyPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = mVerifyPhone.getText().toString();
                String regEx = "[^0-9]";
                Pattern p = Pattern.compile(regEx);
                Matcher m = p.matcher(str);
                String result = m.replaceAll("").trim();
                // The SMS code is capped at six digits, which matches checkSmsCode's rule of
                // exactly six.
                if(result.length() > 6) {
                    result = result.substring(0, 6);
                }
                if(!str.equals(result)) {
                    mVerifyPhone.setText(result);
                    mVerifyPhone.setSelection(result.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        mVerifyWarning = mVerifyPhoneDialog.findViewById(R.id.verifyphone_warning);
        mVerifyHint = mVerifyPhoneDialog.findViewById(R.id.verifyphone_hint);
        mCountDownTextView = mVerifyPhoneDialog.findViewById(R.id.verifyphone_countdown);
        mCountDownTextView.setNormalText(mContext.getResources().getString(R.string.dallalia_verifyphone_countdown_normal))
                .setCountDownText(mContext.getResources().getString(R.string.dallalia_verifyphone_countdown), ")")
                .setCloseKeepCountDown(false)
                .setCountDownClickable(false)
                .setShowFormatTime(false)
                .setOnCountDownFinishListener(new CountDownTextView.OnCountDownFinishListener() {
                    @Override
                    public void onFinish() {
                    }
                })//倒计时结束监听
                .setOnClickListener(new View.OnClickListener() {//点击事件
                    @Override
                    public void onClick(View v) {
                        // A tap on the resend label sends the request again without captcha data
                        // and restarts a 60-second countdown.
                        requestVerifyPhone(null);
                        mCountDownTextView.startCountDown(60);
                    }
                });
        // The first request goes out as soon as the dialog is built. If the flow came from the
        // captcha dialog, which is still non-null here, its id and typed answer are attached.
        requestVerifyPhone(null != mVerifyCodeDialog ? getVerifyCodeInfo() : null);
        mCountDownTextView.startCountDown(60);
        // The same button serves both modes; only its label differs, and onClick handles both
        // alike.
        mLoginOrBind = mVerifyPhoneDialog.findViewById(R.id.verifyphone_login);
        if (isLogin) {
            mLoginOrBind.setText(R.string.dallalia_verifyphone_login);
        } else {
            mLoginOrBind.setText(R.string.dallalia_verifyphone_bind);
        }
        mVerifyPhone.setOnClickListener(this);
        mVerifyPhoneDialog.findViewById(R.id.verifyphone_close).setOnClickListener(this);
        mVerifyPhoneDialog.findViewById(R.id.verifyphone_login).setOnClickListener(this);
    }

    /**
     * The title is set once from mVerifyCodeTitleId, so switchToVerifyCodeDialog must assign that
     * field before calling this method.
     */
    private void createVerifyCodeDialog() {
        mVerifyCodeDialog = new Dialog(mContext, R.style.dallalia_customdialog_2);
        mVerifyCodeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mVerifyCodeDialog.setContentView(R.layout.comfunsdk_verifycode2_dialog);
        mVerifyCodeDialog.setCancelable(false);
        mVerifyCodeTitle = mVerifyCodeDialog.findViewById(R.id.verifycode_title);
        mVerifyCodeTitle.setText(mVerifyCodeTitleId);
        mVerifyCode = mVerifyCodeDialog.findViewById(R.id.verifycode_editText);
        mVerifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = mVerifyCode.getText().toString();
                String regEx = "[^0-9]";
                Pattern p = Pattern.compile(regEx);
                Matcher m = p.matcher(str);
                String result = m.replaceAll("").trim();
                // Captcha answers are limited to four digits, while the continue button only
                // checks that the answer is not empty.
                if(result.length() > 4) {
                    result = result.substring(0, 4);
                }
                if(!str.equals(result)) {
                    mVerifyCode.setText(result);
                    mVerifyCode.setSelection(result.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        // Tapping the image and tapping refresh both fetch a new image and a new id.
        mVerifyImage =  mVerifyCodeDialog.findViewById(R.id.acquire_verifycode_image);
        mVerifyImage.setOnClickListener(this);
        mVerifyCodeDialog.findViewById(R.id.verifycode_close).setOnClickListener(this);
        mVerifyCodeDialog.findViewById(R.id.verifycode_refresh).setOnClickListener(this);
        mVerifyCodeDialog.findViewById(R.id.verifycode_continue).setOnClickListener(this);
    }

    /**
     * Wraps the hint in a span whose size is in dp (the true flag), so the hint shows at that size
     * whatever the field's own text size is.
     */
    private void setEditTextHintSize(EditText editText, String text, int size) {
        SpannableString ss = new SpannableString(text);
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(size, true);
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setHint(new SpannedString(ss));
    }

    /**
     * The body carries mobile (country prefix followed by ten digits) and regFrom (the app id
     * parsed as an int). In bind mode it adds verifyCodeType 16, and it adds the captcha fields
     * only when they are given. Any failure while building the body, such as a non-numeric app id,
     * reports LOGIN_FAILED and sends nothing.
     */
    private void requestVerifyPhone(JSONObject verifyCode) {
        String url = RequestHelper.getInstance().getSendLoginSmsCodeHost();
        if (!isLogin){
            url = RequestHelper.getInstance().getSendBindSmsCodeHost();
        }

        JSONObject json = new JSONObject();
        try {
            json.put("mobile", getPhoneNum());
            int regFrom = Integer.parseInt(DallaliaSDKManager.getInstance().getAppInfo().getGameAppID());
            json.put("regFrom", regFrom);
            if (!isLogin){
                json.put("verifyCodeType", 16);
            }
            if (verifyCode != null){
                json.put("CodeID", verifyCode.getString("CodeID"));
                json.put("VerifyCode", verifyCode.getString("VerifyCode"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.LOGIN_FAILED,"unknown error",null);
            return;
        }

        // The warning is cleared and the masked-number hint shown before the reply arrives.
        mVerifyWarning.setText("");
        mVerifyHint.setText(getVerifyPhoneHint());
        RequestHelper.getInstance().sendUserPostJsonRequest(json, url, new BaseListener.Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject reslutJson, BaseResponse baseResponse) {
                try {
                    // A status that needs a captcha opens the captcha dialog. Any other non-zero
                    // status shows a toast and blanks both texts. Zero stores
                    // Data.IsOpenMobileLogin. A reply that fails to parse is only logged.
                    if (RequestHelper.getInstance().isNeedVerifyCode(reslutJson.getInt("StatusCode"))){
                        // 弹出二次验证窗口
                        switchToVerifyCodeDialog(reslutJson.getInt("StatusCode"));
                    }else {
                        //说明用户可以获取验证码
                        if (reslutJson.getInt("StatusCode") != 0){
                            //弹出提示框,显示错误信息
                            showWarningText(reslutJson.getInt("StatusCode"));
                            mVerifyWarning.setText("");
                            mVerifyHint.setText("");
                        }else {
                            JSONObject jsonObject = reslutJson.getJSONObject("Data");
                            //用户是否开通手机
                            isMobileLogin = jsonObject.getBoolean("IsOpenMobileLogin");
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            // A network failure reports LOGIN_TIMEOUT and closes every dialog, which ends the
            // flow.
            @Override
            public void onError(int i, Exception e, BaseResponse baseResponse) {
                Log.d(TAG,"onError: requestVerifyPhone");
                DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.LOGIN_TIMEOUT, "network error", null);
                close();
            }
        });
    }

    /**
     * Maps each listed status code to its own string resource. Codes not listed keep the -1
     * sentinel and show no toast.
     */
    private void showWarningText(int code){
        int msgId = -1;
        switch (code) {
            case 20123:
                msgId = R.string.dallalia_verifyphone_warning;
                break;
            case 30100:
                msgId = R.string.dallalia_verifyphone_warning30100;
                break;
            case 30101:
                msgId = R.string.dallalia_verifyphone_warning30101;
                break;
            case 30102:
                msgId = R.string.dallalia_verifyphone_warning30102;
                break;
            case 30103:
                msgId = R.string.dallalia_verifyphone_warning30103;
                break;
            case 30104:
                msgId = R.string.dallalia_verifyphone_warning30104;
                break;
            case 30105:
                msgId = R.string.dallalia_verifyphone_warning30105;
                break;
            case 30106:
                msgId = R.string.dallalia_verifyphone_warning30106;
                break;
            case 30107:
                msgId = R.string.dallalia_verifyphone_warning30107;
                break;
            case 30108:
                msgId = R.string.dallalia_verifyphone_warning30108;
                break;
            case 30109:
                msgId = R.string.dallalia_verifyphone_warning30109;
                break;
            case 30110:
                msgId = R.string.dallalia_verifyphone_warning30110;
                break;
            case 31900:
                msgId = R.string.dallalia_verifyphone_warning31900;
                break;
            case 31901:
                msgId = R.string.dallalia_verifyphone_warning31901;
                break;
            case 31902:
                msgId = R.string.dallalia_verifyphone_warning31902;
                break;
            case 31903:
                msgId = R.string.dallalia_verifyphone_warning31903;
                break;
            case 31904:
                msgId = R.string.dallalia_verifyphone_warning31904;
                break;
        }
        if (msgId != -1){
            Toast.makeText(mContext,msgId,Toast.LENGTH_LONG).show();
        }
        return;
    }

    /**
     * The response's Data holds a Base64 image and its CodeID. The id is stored for
     * getVerifyCodeInfo and the decoded bitmap is shown. A reply without these fields is only
     * logged and changes nothing.
     */
    private void getVerifyImage() {
        String url = RequestHelper.getInstance().getGetVerifyCodeHost();
        RequestHelper.getInstance().sendUserGetJsonRequest( url,new BaseListener.Listener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject reslutJson, BaseResponse baseResponse) {
                try {
                    JSONObject jsonObject = reslutJson.getJSONObject("Data");
                    String verifyCodeImage = jsonObject.getString("VerifyCodeImage");
                    verifyCodeID = jsonObject.getString("CodeID");
                    byte[] decode = Base64.decode(verifyCodeImage, Base64.DEFAULT);
                    BitmapFactory.Options localOptions = new BitmapFactory.Options();
                    ByteArrayInputStream input = new ByteArrayInputStream(decode);
                    SoftReference<Bitmap> image = new SoftReference<Bitmap>(BitmapFactory.decodeStream(input, null, localOptions));
                    mVerifyImage.setImageBitmap(image.get());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            // As with the SMS request, a network failure reports LOGIN_TIMEOUT and closes every
            // dialog.
            @Override
            public void onError(int i, Exception e, BaseResponse baseResponse) {
                Log.d(TAG,"onError: getVerifyImage");
                DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.LOGIN_TIMEOUT, "network error", null);
                close();
            }
        });
    }

    /**
     * Returns without action when the context is absent, is not an Activity, or is finishing.
     * Otherwise it dismisses and nulls all three dialogs, so the next show or switch rebuilds them
     * from scratch.
     */
    public void close() {
        if(null == mContext || !(mContext instanceof Activity) || ((Activity)mContext).isFinishing()) {
            return;
        }
        if(null != mPhoneNumDialog) {
            mPhoneNumDialog.dismiss();
            mPhoneNumDialog = null;
        }
        if(null != mVerifyPhoneDialog) {
            mVerifyPhoneDialog.dismiss();
            mVerifyPhoneDialog = null;
        }
        if(null != mVerifyCodeDialog) {
            mVerifyCodeDialog.dismiss();
            mVerifyCodeDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Continue moves on only when the number is exactly ten digits.
        if(id == R.id.phonenum_continue){
            if(!checkPhoneNum()) {
                return;
            }
            switchToVerifyDialog();
        } else if (id == R.id.phonenum_close) {
            DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.LOGIN_CANCALED, "user cancel", null);
            close();
        } else if (id == R.id.verifyphone_close) {
            DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.LOGIN_CANCALED, "user cancel", null);
            close();
        } else if (id == R.id.verifyphone_login) {
            // Once the code passes the local check, the button is disabled to block a second
            // submit. reenterOTP re-enables it.
            if(!checkSmsCode()) {
                return;
            }
            mCallback.onCompleted(0,"",null);
            mLoginOrBind.setEnabled(false);

        } else if (id == R.id.phonenum_editText) {
            mPhoneWarning.setText("");
        } else if (id == R.id.verifyphone_editText) {
            mVerifyWarning.setText("");
        } else if (id == R.id.verifycode_close) {
            DallaliaListenerWrapper.getInstance().onCallback(DallaliaSDKListener.LOGIN_CANCALED, "user cancel", null);
            close();
        } else if (id == R.id.verifycode_continue) {
            // An empty captcha answer only shows a toast. Otherwise the SMS dialog is rebuilt, and
            // createVerifyPhoneDialog resends the request with this answer.
            if(getVerifyCodeString().equals("")) {
                Toast.makeText(mContext, R.string.dallalia_verify_title_1, Toast.LENGTH_SHORT).show();
                return;
            }
            switchToVerifyDialog();
        } else if (id == R.id.verifycode_refresh) {
            getVerifyImage();
        } else if (id == R.id.acquire_verifycode_image) {
            getVerifyImage();
        }
    }

    /**
     * The pattern [0-9]* also matches the empty string, so each caller pairs it with a length
     * check.
     */
    private boolean isNumeric(String str){
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    /**
     * Checks only the digits typed in the field, never the country prefix.
     */
    private boolean checkPhoneNum() {
        String phoneNum = mPhoneNum.getText().toString();
        if(phoneNum.length() != 10 || !isNumeric(phoneNum)) {
            mPhoneWarning.setText(R.string.dallalia_phonenum_warning);
            return false;
        }
        return true;
    }

    private boolean checkSmsCode() {
        String verifyCode = getSmsCode();
        if(verifyCode.length() != 6 || !isNumeric(verifyCode)) {
            mVerifyWarning.setText(R.string.dallalia_verifyphone_warning);
            return false;
        }
        return true;
    }

    /**
     * Joins the selected prefix and the digits with no separator. Before the number dialog exists,
     * the field access throws and the result is an empty string.
     */
    public String getPhoneNum() {
        try {
            return mInternationalCode.getSelectedItem().toString() + mPhoneNum.getText().toString();
        }catch (Exception e){
            return "";
        }
    }

    /**
     * Returns an empty string when the SMS dialog's field has not been built yet.
     */
    public String getSmsCode() {
        try {
            return mVerifyPhone.getText().toString();
        }catch (Exception e){
            return "";
        }
    }

    /**
     * Masks the middle of the number. With ten digits 0123456789 it shows the prefix, a space and
     * 01******89. This relies on checkPhoneNum having enforced ten digits.
     */
    private String getVerifyPhoneHint() {
        String phoneNum = mPhoneNum.getText().toString();
        return mContext.getResources().getString(R.string.dallalia_verifyphone_hint)
                + mInternationalCode.getSelectedItem().toString() + " " + phoneNum.substring(0,2) +
                "******" + phoneNum.substring(8, phoneNum.length());
    }

    /**
     * Returns an empty string when the captcha dialog was never built.
     */
    private String getVerifyCodeString() {
        if(null != mVerifyCode) {
            return mVerifyCode.getText().toString();
        }
        return "";
    }

    private String getVerifyCodeID() {
        return verifyCodeID;
    }

    /**
     * Uses the same keys that requestVerifyPhone copies into the request body.
     */
    private JSONObject getVerifyCodeInfo() {
        JSONObject json = new JSONObject();
        try {
            json.put("CodeID", getVerifyCodeID());
            json.put("VerifyCode", getVerifyCodeString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Reflects the last successful SMS reply only, and is false until such a reply arrives.
     */
    public boolean isMobileLogin() {
        return this.isMobileLogin;
    }

    /**
     * Meant for use after a submitted code is rejected. It clears the typed code, shows a message
     * for known codes (blank otherwise) and re-enables the button disabled in onClick. It has no
     * effect before the SMS dialog has ever been built.
     */
    public void reenterOTP(int code){
        try {
            if(null != mVerifyPhone) {
                mVerifyPhone.setText("");
                int msgId = getWarningText(code);
                mVerifyWarning.setText(msgId != 0 ? mContext.getString(msgId) : "");
                mLoginOrBind.setEnabled(true);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 rather than a resource id for unlisted codes. reenterOTP treats 0 as a blank
     * warning.
     */
    public int getWarningText(int code) {
        int msgId = 0;
        switch (code) {
            case 20226:
            case 20123:
            case 31413:
                msgId = R.string.dallalia_verifyphone_warning;
                break;
            case 20117:
            case 20118:
            case 20119:
            case 20213:
            case 20214:
            case 20215:
            case 20216:
            case 20217:
                msgId = R.string.dallalia_verifyphone_warning2;
                break;
            default:
                break;
        }
        return msgId;
    }

    /**
     * Closes all dialogs and always returns false.
     */
    public boolean networkWarning() {
        close();
        return false;
    }

    /**
     * Returns false only when there is no active network or it is not connected. A missing service
     * or an exception falls through to true.
     */
    private boolean isNetworkConnected() {
        try {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo netInfo = cm.getActiveNetworkInfo();
                if (netInfo == null) {
                    return false;
                }
                if (!netInfo.isConnected()) {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
