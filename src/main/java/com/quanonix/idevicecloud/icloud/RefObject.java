package com.quanonix.idevicecloud.icloud;

//for byRef
public final class RefObject<T> {
    public T argvalue;

    public RefObject(T refarg) {
        argvalue = refarg;
    }
}
