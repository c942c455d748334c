/*
 * Returns a pass flag with an extracted value or a failure message.
 */
package com.garralin.jckj.biz.service.login;

import com.garralin.jckj.base.support.Pair;

public interface ICAService {
    Pair<Boolean, String> validate(String caUserCert,String caOauthName);
}
