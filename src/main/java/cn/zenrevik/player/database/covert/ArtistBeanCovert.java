/*
 * greenDAO property converter that stores a list of Music.ArtistBean as one JSON array string and
 * rebuilds the list with Gson on load.
 */
package cn.zenrevik.player.database.covert;

import cn.zenrevik.player.bean.Music;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * List<Music.ArtistBean> 以JSON存库
 */
public class ArtistBeanCovert implements PropertyConverter<List<Music.ArtistBean>, String> {
    @Override
    public List<Music.ArtistBean> convertToEntityProperty(String databaseValue) {
        // The anonymous TypeToken keeps the element type at runtime, so Gson builds ArtistBean
        // objects; a null column stays null.
        return databaseValue == null ? null : new Gson().fromJson(databaseValue, new TypeToken<List<Music.ArtistBean>>() {
        }.getType());
    }

    @Override
    public String convertToDatabaseValue(List<Music.ArtistBean> entityProperty) {
        // A null list becomes SQL NULL, while an empty list is stored as [].
        return entityProperty == null ? null : new Gson().toJson(entityProperty);
    }
}
