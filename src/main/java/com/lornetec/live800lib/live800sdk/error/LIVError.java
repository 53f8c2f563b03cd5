package com.lornetec.live800lib.live800sdk.error;

/**
 * 错误信息：错误码和错误描述。code is either a server code or a client code: those in
 * LIVConstant (19992-19999), 1000 and 1003.
 */
public class LIVError {

    private String code = "";
    private String content = "";

    public LIVError(String code, String content) {
        this.code = code;
        this.content = content;
    }

    public String getCode() {
        return code;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "LIVError{" +
                "code='" + code + '\'' +
                ", content='" + content + '\'' +
                '}';
    }
}
