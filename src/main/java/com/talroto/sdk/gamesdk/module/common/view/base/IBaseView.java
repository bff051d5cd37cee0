package com.talroto.sdk.gamesdk.module.common.view.base;

/**
 * T is the presenter type that setPresenter wires the view to.
 */
public interface IBaseView<T> {

    void setPresenter(T presenter);
}
