package com.pelnetia.catchew.listener;

public interface LoadListener {

    void onStart2();

    void onFinish();

    void onFail();

}
