package cn.com.torromex.health.entity;

/**
 * text holds the numeric protocol code, not display text. Codes skip 9, so FACE has ordinal 8 but
 * code 10; look up by getText, not ordinal.
 */
public enum ProtocolType {
    /**使用者服务协议**/
    USERSERVICE(1),
    /**签约服务协议**/
    SIGNSERVICE(2),
    /**风险提示书**/
    DANGER(3),
    /**证书服务协议**/
    CERTSERVICE(4),
    /**隐私权协议 **/
    PRIVACY (5),
    /**免密登录授权书**/
    AUTOSIGN(6),
    /**免密码验证授权书**/
    PINFREE(7),
    /**电子签名离线制作授权书**/
    ELECTSIGN(8),
    /**刷脸认证授权服务协议**/
    FACE(10),
    /**指纹认证授权服务协议**/
    FINGER(11),
    /**第三方SDK接入使用授权协议**/
    THIRDSDK(12),
    /**签字认证授权服务协议**/
    AUTHSIGN(13),
    ;

    private int text ;
    ProtocolType(int text){
        this.text = text;
    }

    public int getText() {
        return text;
    }
}
