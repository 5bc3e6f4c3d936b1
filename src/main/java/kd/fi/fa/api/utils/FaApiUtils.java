/*
 * Helpers for the asset API layer, currently one ID parser.
 */
package kd.fi.fa.api.utils;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;

/**
 * 资产API工具类
 */
public class FaApiUtils {

    /**
     * 将请求中的ID（数字或数字字符串）转为long，其他值（含null）抛出异常
     */
    public static long parseIdToLong(Object id) {
        // The pattern \d+ admits only unsigned digit strings. Inputs such as "-5", a Double 2.0
        // (whose text is "2.0") and null all go to the exception. A digit string too long for long
        // passes the match, but parseLong then throws NumberFormatException.
        if ((id instanceof Number || id instanceof String) && String.valueOf(id).matches("\\d+")) {
            return Long.parseLong(String.valueOf(id));
        }
        throw new KDBizException(String.format(ResManager.loadKDString("ID格式错误：%s", "FaApiUtils_0", "fi-fa-webapi", new Object[0]), id));
    }
}
