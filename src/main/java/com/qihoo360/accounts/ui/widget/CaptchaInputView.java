/*
 * Adds a captcha to the field that InputLayout sets up from the two resource-id overrides.
 * initView adds a clear button and makes the captcha image tappable. showCaptcha reveals the
 * container, shows a bordered copy of the bitmap and empties the field. A tap on the image calls
 * the action from setReCaptchAction, if one is set.
 */
package com.qihoo360.accounts.ui.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.ViewFragment;
import com.qihoo360.accounts.ui.base.p.UserActionCallback;
import com.qihoo360.accounts.ui.tools.EditTextUtil;

public class CaptchaInputView extends InputLayout implements View.OnClickListener {

    private View delView;
    private ImageView captchaImage;
    private UserActionCallback reCaptchaAction;

    public CaptchaInputView(ViewFragment viewFragment, View rootView) {
        super(viewFragment, rootView);
    }

    @Override
    protected void initView() {
        super.initView();
        delView = mRootView.findViewById(R.id.qihoo_accounts_captcha_del);
        EditTextUtil.setEditTextDelEvent(mViewFragment.getAppViewActivity(), mInputEditText, delView);

        captchaImage = (ImageView) mRootView.findViewById(R.id.qihoo_accounts_captcha_img);
        captchaImage.setOnClickListener(this);

    }

    @Override
    protected int getInputEditTextResId() {
        return R.id.qihoo_accounts_captcha;
    }

    public void showCaptcha(Bitmap b) {
        mInputLayout.setVisibility(View.VISIBLE);
        // addBorder recycles b, so the caller must not use the bitmap it passed in after this
        // call.
        Bitmap map = addBorder(b);
        captchaImage.setImageBitmap(map);
        // The field is cleared so every newly shown image starts with an empty answer.
        mInputEditText.setText("");
    }

    public void setReCaptchAction(UserActionCallback action) {
        reCaptchaAction = action;
    }

    @Override
    protected int getInputLayoutResId() {
        return R.id.qihoo_accounts_layout_captcha;
    }

    @Override
    public void onClick(View v) {
        if (reCaptchaAction != null) {
            reCaptchaAction.call();
        }
    }

    /**
     * Copies the captcha into a new bitmap with a one-pixel border; recycles the original.
     */
    private Bitmap addBorder(Bitmap captcha) {
        Bitmap finalCaptcha = null;
        int width = 0, height = 0;
        width = captcha.getWidth();
        height = captcha.getHeight();
        finalCaptcha = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Rect inner = new Rect(0, 0, width, height);
        Canvas canvas = new Canvas(finalCaptcha);

        // The source's outermost pixel ring is not copied. For a 100x40 captcha, only pixels 1..98
        // by 1..38 are drawn.
        Rect source = new Rect(1, 1, width - 1, height - 1);
        Rect target = new Rect(1, 1, width - 1, height - 1);
        canvas.drawBitmap(captcha, source, target, null);

        Paint p = new Paint();
        p.setColor(mRootView.getResources().getColor(R.color.captcha_bound_color));
        p.setStyle(Paint.Style.STROKE);
        // A 2-pixel stroke is centred on the bitmap's edges, so about one pixel falls inside. That
        // inner pixel covers the ring left uncopied above.
        p.setStrokeWidth(2);
        canvas.drawRect(inner, p);
        // Recycling is safe at this point because the canvas has already copied the pixels into
        // finalCaptcha.
        captcha.recycle();
        return finalCaptcha;
    }

}
