/*
 * greenDAO property converter that stores a Music.OriginalBean column as JSON text and rebuilds it
 * with Gson when an entity is loaded.
 */
package cn.zenrevik.player.database.covert;

import cn.zenrevik.player.bean.Music;

import com.google.gson.Gson;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * Music.OriginalBean 以JSON存库
 */
public class OriginalBeanCovert implements PropertyConverter<Music.OriginalBean, String> {
    @Override
    public Music.OriginalBean convertToEntityProperty(String databaseValue) {
        // A null column stays null; any other text goes straight to Gson.
        return databaseValue == null ? null : new Gson().fromJson(databaseValue, Music.OriginalBean.class);
    }

    @Override
    public String convertToDatabaseValue(Music.OriginalBean entityProperty) {
        // A null value is written as SQL NULL rather than Gson's text null.
        return entityProperty == null ? null : new Gson().toJson(entityProperty);
    }
}
