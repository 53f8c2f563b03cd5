/*
 * Holds one evaluation choice as mutable state: display text, a value string and a clicked flag,
 * all set together by the constructor and changed later through setters.
 */
package com.lornetec.live800lib.ui.entily;

public class EvaluateEntily {
    public EvaluateEntily(String content,String value,boolean isclick){
        this.content = content;
        this.value = value;
        this.isclick = isclick;
    }
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isIsclick() {
        return isclick;
    }

    public void setIsclick(boolean isclick) {
        this.isclick = isclick;
    }

    /**
     * These initializers run before the constructor body, which then overwrites all three fields.
     */
    private String content = "";
    private String value = "";
    private boolean isclick = false;
}
