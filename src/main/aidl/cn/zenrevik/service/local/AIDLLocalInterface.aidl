package cn.zenrevik.service.local;

interface AIDLLocalInterface {
    void onConnect();
    boolean isEarPhone();
}
