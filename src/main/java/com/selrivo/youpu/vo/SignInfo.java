/*
 * Holds a sign-in result with every value, including scores, day counts and signer totals, kept as
 * a String.
 */
package com.selrivo.youpu.vo;

public class SignInfo {
    private String current_time;
    /**
     * Score and count fields are text, so a caller doing arithmetic must parse them first, and an
     * empty or non-numeric value will fail that parse.
     */
    private String total_score;
    private String sign_days;
    private String today_score;
    private String total_signers;
    private String secret;

    public String getCurrent_time() {
        return current_time;
    }

    public void setCurrent_time(String current_time) {
        this.current_time = current_time;
    }

    public String getTotal_score() {
        return total_score;
    }

    public void setTotal_score(String total_score) {
        this.total_score = total_score;
    }

    public String getSign_days() {
        return sign_days;
    }

    public void setSign_days(String sign_days) {
        this.sign_days = sign_days;
    }

    public String getToday_score() {
        return today_score;
    }

    public void setToday_score(String today_score) {
        this.today_score = today_score;
    }

    public String getTotal_signers() {
        return total_signers;
    }

    public void setTotal_signers(String total_signers) {
        this.total_signers = total_signers;
    }

    public String getSecret() {
        return secret;
    }

    /**
     * The parameter is spelled seret but is written to secret.
     */
    public void setSecret(String seret) {
        this.secret = seret;
    }
}
