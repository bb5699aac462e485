/*
 * Runs a slider-captcha round trip. onStart loads a puzzle, the SeekBar moves the piece in
 * background-pixel units, and releasing it posts that position for checking. Every call goes
 * through request, which cancels the previous call, sends JSON with a shared OkHttpClient and
 * parses the reply on OkHttp's thread. deliver then moves to the main thread and drops replies for
 * cancelled calls or a hidden dialog. mToken, mBg, mBlock and mScaleX carry the current puzzle
 * between loading, layout and the drop check.
 */
package cn.com.torromex.verification.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import cn.com.torromex.R;
import cn.com.torromex.verification.config.VConfig;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Slider captcha: shows the server's background with the piece on its left edge; the user drags the
 * SeekBar to move the piece over the hole, and the drop point is checked by the server. A pass hands
 * the captcha verification to the listener and closes; a miss shows a hint and loads a new puzzle.
 * The request/response JSON is described on {@link VConfig}.
 */
public class BlockPuzzleDialog extends Dialog {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * Created on first use by client() and then shared by every dialog instance.
     */
    private static OkHttpClient sClient;

    private final VConfig mConfig;
    /**
     * Network replies are posted here so view updates run on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnResultsListener mListener;
    private ImageView mIvBg, mIvBlock;
    private SeekBar mSeekBar;
    private TextView mTvTip;
    /**
     * The newest in-flight call; cancelling it in request and onStop keeps an older reply from
     * being applied.
     */
    private Call mCall;
    /**
     * Null before a puzzle loads and from the start of every reload; checkPoint ignores drops
     * while it is null.
     */
    private String mToken;
    private Bitmap mBg, mBlock;
    /**
     * Displayed pixels per background pixel. Example: a 310-wide background shown 620 wide gives
     * 2, so progress 137 moves the piece 274 view pixels.
     */
    private float mScaleX = 1f;

    public interface OnResultsListener {
        void onResultsClick(String captchaVerification);
    }

    /**
     * ok is the resultOkField test; body is the resultBodyField value when it is a JSON object,
     * otherwise null.
     */
    private interface Reply {
        void onReply(boolean ok, JsonObject body);
    }

    public BlockPuzzleDialog(Context context, VConfig config) {
        super(context);
        mConfig = config;
    }

    public void setOnResultsListener(OnResultsListener listener) {
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.verification_dialog_block_puzzle);
        // 85 percent of the screen width, for example 918 px on a 1080 px screen; the height
        // follows the content.
        getWindow().setLayout((int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.85f),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mIvBg = findViewById(R.id.verification_iv_bg);
        mIvBlock = findViewById(R.id.verification_iv_block);
        mSeekBar = findViewById(R.id.verification_sb);
        mTvTip = findViewById(R.id.verification_tv_tip);
        findViewById(R.id.verification_tv_refresh).setOnClickListener(v -> loadPuzzle());
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mIvBlock.setTranslationX(progress * mScaleX);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Resets the tip to the neutral hint as a new drag begins.
                setTip(R.string.verification_hint, false);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only the release is sent, with the final progress used as pointX in background
                // pixels.
                checkPoint(seekBar.getProgress());
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every show, so a re-shown dialog always fetches a fresh puzzle.
        loadPuzzle();
    }

    @Override
    protected void onStop() {
        if (mCall != null) {
            // Cancelling here also makes deliver drop a reply that arrives after the dialog is
            // gone.
            mCall.cancel();
        }
        super.onStop();
    }

    private void loadPuzzle() {
        mToken = null;
        // Disabled until new images arrive, so a drag cannot be checked against the previous
        // puzzle.
        mSeekBar.setEnabled(false);
        mSeekBar.setProgress(0);
        JsonObject params = new JsonObject();
        params.addProperty("captchaType", "blockPuzzle");
        request(mConfig.getAsync(), params, (ok, body) -> {
            boolean has = ok && body != null;
            Bitmap bg = has ? decode(body, "originalImageBase64") : null;
            Bitmap block = has ? decode(body, "jigsawImageBase64") : null;
            JsonElement y = has ? body.get("y") : null;
            // Rejects missing images, a missing or non-primitive y, and a piece at least as wide
            // as the background, which would leave no range to slide.
            if (bg == null || block == null || y == null || !y.isJsonPrimitive()
                    || block.getWidth() >= bg.getWidth()) {
                // The seek bar stays disabled; the refresh view is the way to retry.
                setTip(R.string.verification_load_failed, true);
                return;
            }
            mToken = string(body, "token");
            mBg = bg;
            mBlock = block;
            mIvBg.setImageBitmap(bg);
            mIvBlock.setImageBitmap(block);
            // Example: a 310-wide background and a 47-wide piece give progress 0 to 263, the
            // possible left edges in background pixels.
            mSeekBar.setMax(bg.getWidth() - block.getWidth());
            mSeekBar.setProgress(0);
            // Posted so it runs after layout has sized the background view for the new bitmap,
            // because placeBlock scales by that view size.
            mIvBg.post(() -> placeBlock(y.getAsInt()));
            mSeekBar.setEnabled(true);
        });
    }

    /** Sizes the piece and puts it at its row, in the scale the background is shown at. */
    private void placeBlock(int y) {
        // Falls back to 1 when the view is not measured yet. Example: 310x155 shown at 620x310
        // gives 2 on both axes, so a 47x47 piece becomes 94x94 and y 42 becomes topMargin 84.
        mScaleX = mIvBg.getWidth() > 0 ? mIvBg.getWidth() / (float) mBg.getWidth() : 1f;
        float scaleY = mIvBg.getHeight() > 0 ? mIvBg.getHeight() / (float) mBg.getHeight() : 1f;
        // The cast requires the piece view's parent in the layout to be a FrameLayout.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mIvBlock.getLayoutParams();
        lp.width = Math.round(mBlock.getWidth() * mScaleX);
        lp.height = Math.round(mBlock.getHeight() * scaleY);
        lp.topMargin = Math.round(y * scaleY);
        mIvBlock.setLayoutParams(lp);
        // Reapplied because mScaleX may have changed since the last progress update.
        mIvBlock.setTranslationX(mSeekBar.getProgress() * mScaleX);
    }

    private void checkPoint(int x) {
        if (mToken == null) {
            return;
        }
        // Disabled so a second drop cannot send another check while this one is pending.
        mSeekBar.setEnabled(false);
        // Copied so the request and the fallback below use the token this check was sent with,
        // even if loadPuzzle clears mToken meanwhile.
        String token = mToken;
        JsonObject params = new JsonObject();
        params.addProperty("token", token);
        params.addProperty("pointX", x);
        request(mConfig.getCheck(), params, (ok, body) -> {
            // A rejected point, a network error and an unparseable reply all land here; the token
            // is spent, so a new puzzle loads while the failure tip stays visible.
            if (!ok) {
                setTip(R.string.verification_failed, true);
                loadPuzzle();
                return;
            }
            setTip(R.string.verification_success, false);
            String verification = body == null ? null : string(body, "captchaVerification");
            if (mListener != null) {
                // Falls back to the token when the body has no non-empty captchaVerification.
                mListener.onResultsClick(TextUtils.isEmpty(verification) ? token : verification);
            }
            dismiss();
        });
    }

    /** POSTs params as JSON to domain + path; the reply runs on the main thread while the dialog shows. */
    private void request(String path, JsonObject params, Reply reply) {
        // Only one call is live at a time; the cancelled one still reaches a callback, but deliver
        // ignores it.
        if (mCall != null) {
            mCall.cancel();
        }
        // The URL is plain domain + path concatenation, so any separating slash must be part of
        // one of them.
        Request request = new Request.Builder().url(mConfig.getDomain() + path)
                .post(RequestBody.create(params.toString(), JSON)).build();
        Call call = client().newCall(request);
        mCall = call;
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliver(c, reply, false, null);
            }

            @Override
            public void onResponse(Call c, Response response) {
                JsonObject json = null;
                try (ResponseBody body = response.body()) {
                    // Only 2xx replies are parsed; JSON that is not an object makes
                    // getAsJsonObject throw, which is caught below, so ok ends up false.
                    if (response.isSuccessful() && body != null) {
                        json = JsonParser.parseString(body.string()).getAsJsonObject();
                    }
                } catch (Exception e) {
                    json = null;
                }
                JsonElement okValue = json == null ? null : json.get(mConfig.getResultOkField());
                // Compared as text: a numeric 0 and the string "0" both give "0" from getAsString.
                boolean ok = okValue != null && okValue.isJsonPrimitive()
                        && mConfig.getResultOk().equals(okValue.getAsString());
                JsonElement body = json == null ? null : json.get(mConfig.getResultBodyField());
                // A body that is missing or not an object reaches the reply as null, even when ok
                // is true.
                deliver(c, reply, ok, body != null && body.isJsonObject() ? body.getAsJsonObject() : null);
            }
        });
    }

    private void deliver(Call call, Reply reply, boolean ok, JsonObject body) {
        mHandler.post(() -> {
            // Checked when the posted task runs, not when the reply arrives, so a cancel or
            // dismiss in between still drops it.
            if (!call.isCanceled() && isShowing()) {
                reply.onReply(ok, body);
            }
        });
    }

    private void setTip(int text, boolean error) {
        mTvTip.setText(text);
        mTvTip.setTextColor(error ? 0xFFE53935 : 0xFF999999);
    }

    private static String string(JsonObject body, String name) {
        JsonElement e = body.get(name);
        // Numbers and booleans come back as text; a missing key, null, object or array gives null.
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    private static Bitmap decode(JsonObject body, String name) {
        String base64 = string(body, name);
        if (TextUtils.isEmpty(base64)) {
            return null;
        }
        try {
            // DEFAULT accepts line breaks in the text; malformed base64 throws below, and bytes
            // that are not an image make decodeByteArray return null.
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Synchronized so concurrent first calls cannot create two clients.
     */
    private static synchronized OkHttpClient client() {
        if (sClient == null) {
            sClient = new OkHttpClient();
        }
        return sClient;
    }
}
