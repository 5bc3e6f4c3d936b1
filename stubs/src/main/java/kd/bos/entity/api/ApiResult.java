/*
 * Stand-in for the host platform: the answer of a web-API plug-in.
 */
package kd.bos.entity.api;

public class ApiResult {

    private boolean success;
    private String errorCode;
    private String message;
    private Object data;

    public static ApiResult success(Object data) {
        ApiResult result = new ApiResult();
        result.success = true;
        result.errorCode = "0";
        result.data = data;
        return result;
    }

    public static ApiResult fail(String message, String errorCode) {
        ApiResult result = new ApiResult();
        result.errorCode = errorCode;
        result.message = message;
        return result;
    }

    public static ApiResult ex(Exception e) {
        return fail(e.getMessage() != null ? e.getMessage() : e.toString(), "500");
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }
}
