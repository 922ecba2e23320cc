package cn.zenrevik.player.bean;

parcelable Music;
