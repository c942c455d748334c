/*
 * Holds the state of one QR-code login. newInstance issues a ready code under a prefixed random
 * uid, scanned moves ready to scanned, and confirmed or cancel then end a scanned code. timeout
 * builds an invalid code for a uid that is no longer known. Each transition asserts its expected
 * prior state and throws IllegalStateException otherwise.
 */
package com.garralin.po;

import cn.hutool.core.lang.Assert;
import cn.hutool.core.util.IdUtil;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public class Qrcode implements Serializable {

    private static final String prefix = "login-gw:";

    @Setter
    @Getter
    private String uid;

    @Setter
    @Getter
    private Status status;

    @Setter
    @Getter
    private Object loginId;

    /**
     * 私有构造器
     */
    private Qrcode() {}

    public static Qrcode newInstance() {
        Qrcode qrcode = new Qrcode();
        qrcode.status = Status.ready;
        // The fixed prefix plus a UUID keeps QR uids apart from other keys and unique between
        // codes.
        qrcode.uid = prefix + IdUtil.fastUUID();

        return qrcode;
    }

    public static Qrcode timeout(String uid) {
        Qrcode qrcode = new Qrcode();
        qrcode.uid = uid;
        qrcode.status = Status.invalid;

        return qrcode;
    }

    public void scanned() {
        Assert.state(status==Status.ready, "二维码状态有误 : " + status);
        status = Status.scanned;
    }

    public void confirmed(Object loginId) {
        // The login id is recorded only on confirmation, so it is set only once the code reaches
        // confirm.
        Assert.state(status==Status.scanned, "二维码状态有误 : " + status);
        status = Status.confirm;
        this.loginId = loginId;
    }

    public void cancel() {
        // Only a scanned code can be cancelled, and a ready code cannot.
        Assert.state(status==Status.scanned, "二维码状态有误 : " + status);
        status = Status.cancel;
    }

    public enum Status {
        ready, scanned, confirm, invalid, cancel
    }
}
