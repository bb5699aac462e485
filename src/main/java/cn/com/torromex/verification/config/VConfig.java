package cn.com.torromex.verification.config;

import lombok.Builder;
import lombok.Getter;

/**
 * Where and how BlockPuzzleDialog talks to the slider-captcha service. Both calls are
 * POST domain + path with a JSON body (Content-Type application/json), and both answer JSON whose
 * resultOkField (e.g. "result_code") equals resultOk (e.g. "0", compared as text) on success and
 * whose resultBodyField (e.g. "body") holds the payload.
 * <pre>
 * POST domain + async   {"captchaType":"blockPuzzle"}
 *   → {"result_code":"0","result_msg":"ok","body":{"token":"t1",
 *      "originalImageBase64":"&lt;PNG, background with the hole&gt;","jigsawImageBase64":"&lt;PNG, the piece&gt;","y":42}}
 *      y = the piece's top edge in background pixels; the piece is drawn from x = 0.
 * POST domain + check   {"token":"t1","pointX":137}
 *      pointX = the piece's left edge in background pixels, as the user dropped it.
 *   → passed: {"result_code":"0","result_msg":"ok","body":{"captchaVerification":"v1"}}
 *     failed: result_code other than "0" (the token is then spent; the dialog asks for a new puzzle).
 * </pre>
 * The captchaVerification (or the token when the body gives none) is what the listener receives
 * and what the caller forwards with its SMS request.
 */
@Getter
@Builder
public class VConfig {
    private final String domain;
    private final String async;
    private final String check;
    private final String resultOk;
    private final String resultBodyField;
    private final String resultOkField;
}
