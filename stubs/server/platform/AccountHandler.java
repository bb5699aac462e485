// Part of the replacement platform server (see PlatformServer): accounts — SMS codes, login,
// register, activate, password reset, logout, closing the account, the user record.
package platform;

import com.google.gson.JsonObject;

import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.util.encoders.Hex;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import platform.PlatformServer.Fail;
import platform.PlatformServer.Req;
import platform.PlatformServer.Route;

import static platform.PlatformServer.ok;
import static platform.Store.bool;
import static platform.Store.str;

final class AccountHandler {
    // SMS types, as the app's callers send them
    static final int REGISTER = 1, ACTIVATE = 2, LOGIN_OR_RESET = 3, OLD_PHONE = 5, NEW_PHONE = 6, CLOSE_ACCOUNT = 7;

    private AccountHandler() {
    }

    static void routes(Map<String, Route> r) {
        String p = "api/medical/user/";
        r.put(p + "sendSms", AccountHandler::sendSms);
        r.put(p + "doLoginV2", AccountHandler::login);
        r.put(p + "doRegister", AccountHandler::register);
        r.put(p + "doActive", AccountHandler::activate);
        r.put(p + "doChangePasswordBySms", AccountHandler::resetPassword);
        r.put(p + "loginOut", AccountHandler::logout);
        r.put(p + "revokeUser", AccountHandler::closeAccount);
        r.put(p + "fetchUserInfo", req -> ok(userBean(req.user())));
    }

    /** phoneNumber (or the token's user for types 5 and 7), type, captchaVerification. */
    static JsonObject sendSms(Req req) {
        Store s = PlatformServer.store;
        int type = Integer.parseInt(req.need("type"));
        boolean signedIn = type == OLD_PHONE || type == CLOSE_ACCOUNT;
        JsonObject user = signedIn ? req.user() : s.userByPhone(req.need("phoneNumber"));
        String phone = signedIn ? str(user, "cellphone") : req.need("phoneNumber");
        CaptchaHandler.use(req.get("captchaVerification"));
        switch (type) {
            case REGISTER:
            case NEW_PHONE:
                if (user != null) {
                    throw new Fail("该手机号已注册");
                }
                break;
            case ACTIVATE:
                if (user == null || bool(user, "revoked")) {
                    throw new Fail("未找到待激活的账户");
                }
                if ("1".equals(str(user, "active"))) {
                    throw new Fail("账户已激活,请直接登录");
                }
                break;
            case LOGIN_OR_RESET:
                usable(user);
                break;
            case OLD_PHONE:
            case CLOSE_ACCOUNT:
                break;
            default:
                throw new Fail("不支持的短信类型: " + type);
        }
        s.sendCode(phone, type);
        return ok(null, "验证码已发送");
    }

    /** cellPhone, passWord (the SMS code for "SMS", SM4-CBC of the password for "USER_NAME", of the nonce for "TOUCH_FACE"), loginType. */
    static JsonObject login(Req req) {
        Store s = PlatformServer.store;
        String phone = req.need("cellPhone");
        String pass = req.need("passWord");
        String type = req.need("loginType");
        JsonObject user = usable(s.userByPhone(phone));
        if ("SMS".equals(type)) {
            s.useCode(phone, LOGIN_OR_RESET, pass);
        } else if ("USER_NAME".equals(type)) {
            if (!Sm4.matches(pass, str(user, "password"))) {
                throw new Fail("账号或密码错误");
            }
        } else if ("TOUCH_FACE".equals(type)) {
            BiometricHandler.login(user, pass, req.get("deviceId"));
        } else {
            throw new Fail("不支持的登录方式: " + type);
        }
        return ok(token(user), "登录成功");
    }

    /** cellPhone, smsCode (type 1), passWord. */
    static JsonObject register(Req req) {
        Store s = PlatformServer.store;
        String phone = req.need("cellPhone");
        if (s.userByPhone(phone) != null) {
            throw new Fail("该手机号已注册");
        }
        String password = Sm4.plain(req.need("passWord"));
        s.useCode(phone, REGISTER, req.need("smsCode"));
        return ok(token(s.addUser(phone, password)), "注册成功");
    }

    /** cellPhone, smsCode (type 2), idCardNo, passWord: opens a pre-provisioned account. */
    static JsonObject activate(Req req) {
        Store s = PlatformServer.store;
        String phone = req.need("cellPhone");
        JsonObject user = s.userByPhone(phone);
        if (user == null || bool(user, "revoked")) {
            throw new Fail("未找到待激活的账户");
        }
        if ("1".equals(str(user, "active"))) {
            throw new Fail("账户已激活,请直接登录");
        }
        if (!req.need("idCardNo").equalsIgnoreCase(str(user, "cardNo"))) {
            throw new Fail("身份证号与预留信息不符");
        }
        String password = Sm4.plain(req.need("passWord"));
        s.useCode(phone, ACTIVATE, req.need("smsCode"));
        user.addProperty("active", "1");
        user.addProperty("password", password);
        return ok(null, "激活成功");
    }

    /** cellPhone, smsCode (type 3), passWord. */
    static JsonObject resetPassword(Req req) {
        Store s = PlatformServer.store;
        String phone = req.need("cellPhone");
        JsonObject user = usable(s.userByPhone(phone));
        String password = Sm4.plain(req.need("passWord"));
        s.useCode(phone, LOGIN_OR_RESET, req.need("smsCode"));
        user.addProperty("password", password);
        return ok(null, "密码重置成功");
    }

    static JsonObject logout(Req req) {
        req.user();
        PlatformServer.store.sessions.get(req.token).ended = true;
        return ok(null, "已退出登录");
    }

    /** code (type 7): the account is closed; its sessions end and it cannot log in again. */
    static JsonObject closeAccount(Req req) {
        Store s = PlatformServer.store;
        JsonObject user = req.user();
        s.useCode(str(user, "cellphone"), CLOSE_ACCOUNT, req.need("code"));
        user.addProperty("revoked", true);
        s.endSessions(str(user, "id"));
        return ok(null, "账户已注销");
    }

    /** The account behind a login or password reset: it must exist, be activated and not closed. */
    private static JsonObject usable(JsonObject user) {
        if (user == null) {
            throw new Fail("该手机号未注册");
        }
        if (bool(user, "revoked")) {
            throw new Fail("账户已注销");
        }
        if (!"1".equals(str(user, "active"))) {
            throw new Fail("账户未激活,请先激活");
        }
        return user;
    }

    /** LoginResponse.Token: a new session's token, and the user's origin ("1": straight to the main screen). */
    private static JsonObject token(JsonObject user) {
        JsonObject body = new JsonObject();
        body.addProperty("token", PlatformServer.store.login(user));
        body.addProperty("origin", str(user, "origin"));
        return body;
    }

    /** UserResponse.User: the record without its password and server-side fields. */
    static JsonObject userBean(JsonObject user) {
        JsonObject u = user.deepCopy();
        u.remove("password");
        u.remove("orgIds");
        u.remove("revoked");
        u.addProperty("deleted", false);
        u.addProperty("username", str(user, "cellphone"));
        JsonObject city = Store.find(PlatformServer.store.seed.getAsJsonArray("cities"), "id", str(user, "originCity"));
        if (city != null) {
            u.addProperty("originCityName", str(city, "name"));
        }
        return u;
    }

    /**
     * The SM4-CBC (PKCS#7 padding, GBK text, hex) that the app's logins send secrets in, with the key and IV of
     * seed.json's settings, which the app holds too; passwords are kept in plain text here.
     */
    static final class Sm4 {

        static boolean matches(String sent, String password) {
            return password != null && password.equals(decrypt(sent));
        }

        /** The password as typed: the SM4 plain text when the value decrypts, else the value. */
        static String plain(String sent) {
            String d = decrypt(sent);
            return d != null ? d : sent;
        }

        /** The plain text, or null when the value is no SM4-CBC of this deployment's key. */
        static String decrypt(String hex) {
            JsonObject settings = PlatformServer.store.seed.getAsJsonObject("settings");
            try {
                PaddedBufferedBlockCipher c = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SM4Engine()), new PKCS7Padding());
                c.init(false, new ParametersWithIV(new KeyParameter(str(settings, "sm4Key").getBytes(StandardCharsets.UTF_8)),
                        str(settings, "sm4Iv").getBytes(StandardCharsets.UTF_8)));
                byte[] in = Hex.decode(hex);
                byte[] out = new byte[c.getOutputSize(in.length)];
                int n = c.processBytes(in, 0, in.length, out, 0);
                n += c.doFinal(out, n);
                return new String(out, 0, n, "GBK");
            } catch (Exception e) {
                return null;
            }
        }
    }
}
