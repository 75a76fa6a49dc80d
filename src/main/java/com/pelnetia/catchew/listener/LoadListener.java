package com.pelnetia.catchew.listener;

public interface LoadListener {

    void onStart();

    void onFinish();

    void onFail();

}
