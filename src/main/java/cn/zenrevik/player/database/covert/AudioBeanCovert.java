/*
 * greenDAO property converter that stores a list of Music.AudioBean as one JSON array string and
 * rebuilds the list with Gson on load.
 */
package cn.zenrevik.player.database.covert;

import cn.zenrevik.player.bean.Music;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * List<Music.AudioBean> 以JSON存库
 */
public class AudioBeanCovert implements PropertyConverter<List<Music.AudioBean>, String> {
    @Override
    public List<Music.AudioBean> convertToEntityProperty(String databaseValue) {
        // The anonymous TypeToken keeps the element type at runtime, so Gson builds AudioBean
        // objects; a null column stays null.
        return databaseValue == null ? null : new Gson().fromJson(databaseValue, new TypeToken<List<Music.AudioBean>>() {
        }.getType());
    }

    @Override
    public String convertToDatabaseValue(List<Music.AudioBean> entityProperty) {
        // A null list becomes SQL NULL, while an empty list is stored as [].
        return entityProperty == null ? null : new Gson().toJson(entityProperty);
    }
}
