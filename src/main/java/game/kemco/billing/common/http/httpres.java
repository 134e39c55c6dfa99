/*
 * Declares the callback through which GetUrlconnect delivers a fetched response body.
 */
package game.kemco.billing.common.http;

/**
 * HTTP応答を受け取る
 */
public interface httpres {
    void dataLoad(String res);
}
