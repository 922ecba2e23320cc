package cn.zenrevik.player.bean;

parcelable EqualizerItem;
