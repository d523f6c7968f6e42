package com.belriro.shop.sasamalaysia.constants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Turns "key=value" pairs into a form-encoded request body. Only the value is escaped, so a value
 * may itself hold '=' or '&'.
 */
public final class RequestEncoder {
    public String encode(List<String> params) {
        StringBuilder body = new StringBuilder();
        for (String param : params) {
            int split = param.indexOf('=');
            String key = split < 0 ? param : param.substring(0, split);
            String value = split < 0 ? "" : param.substring(split + 1);
            if (body.length() > 0) {
                body.append('&');
            }
            try {
                body.append(key).append('=').append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return body.toString();
    }
}
