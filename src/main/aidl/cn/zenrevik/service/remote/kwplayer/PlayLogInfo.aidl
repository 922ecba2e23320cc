package cn.zenrevik.service.remote.kwplayer;

parcelable PlayLogInfo;
