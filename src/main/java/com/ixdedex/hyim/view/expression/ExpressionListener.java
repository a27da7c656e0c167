package com.ixdedex.hyim.view.expression;

/**
 * @des Gif表情监听
 */
public interface ExpressionListener {
    /**
     * gif mode回调监听
     */
    void clickGif(String name);
}
