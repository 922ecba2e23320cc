/*
 * Converts between the in-memory Music bean and four database entities: the temporary play list
 * row, the temporary radio play list row, the download row and the music row. Each Music-to-entity
 * method builds a new entity and copies fields one by one. Each entity-to-Music method does the
 * reverse and puts the entity's row id into the Music storage id. Resource data is stored as one
 * string, written with getResourceStringForDatabase and read back with
 * parseResourceStringFromDatabase. The list variants loop over the single-item converters. All
 * methods are static and share no state, so they can be called in any order.
 */
package cn.zenrevik.player.database.entity;

import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.util.StringUtils;

import com.blankj.utilcode.util.ObjectUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库实体类转换
 */
public class EntityConvert {

    /**
     * Music 转 TempPlayListEntity
     * @param music Music
     * @return TempPlayListEntity
     */
    public static TempPlayListEntity convertToTempListEntity(Music music) {
        // The Music storage id is not copied here, so the entity's id stays as the new
        // TempPlayListEntity leaves it. Only convertToDownloadEntity carries the storage id into
        // an entity.
        TempPlayListEntity tempListEntity = new TempPlayListEntity();
        // The Music mid is stored in the entity's rid column, and convertToMusic copies rid back
        // into mid.
        tempListEntity.setRid(music.getMid());
        tempListEntity.setUserid(music.getUserid());
        tempListEntity.setName(music.getName());
        tempListEntity.setArtist(music.getArtistsName());
        // artistId, downSize, filePath and fileFormat are read straight from Music fields, while
        // the other values go through getters.
        tempListEntity.setArtistid(music.artistId);
        tempListEntity.setDownsize(music.downSize);
        tempListEntity.setFilepath(music.filePath);
        tempListEntity.setFileformat(music.fileFormat);
        tempListEntity.setFilesize(music.getFileSize());
        tempListEntity.setBkpicurl(music.getAlbumPic());
        tempListEntity.setCreatetime(music.getCreateDate());
        // The Music resources are flattened into a single string for the column, and
        // convertToMusic(TempPlayListEntity) parses that string back.
        tempListEntity.setResource(music.getResourceStringForDatabase());
        tempListEntity.setAlbumBean(music.getAlbum());
        tempListEntity.setArtistBeans(music.getArtistBeans());
        tempListEntity.setOriginalBean(music.getOriginal());
        tempListEntity.setAudioBeans(music.getAudio());
        tempListEntity.setType(music.getType());
        tempListEntity.setPsrc(music.getPsrc());
        tempListEntity.setMusicName(music.getMusicName());
        tempListEntity.setBriefIntro(music.getBriefIntro());
        // Both the total count and the pay or quick-listen status are copied, so they come back
        // intact through convertToMusic(TempPlayListEntity).
        tempListEntity.setTotalMusic(music.getTotalMusicStr());
        tempListEntity.setPayStatus(music.getPayStatus());
        tempListEntity.setQuickListenStatus(music.getQuickListenStatus());

        return tempListEntity;
    }

    /**
     * Music 转 TempPlayRadioListEntity
     * @param music Music
     * @return TempPlayRadioListEntity
     */
    public static TempPlayRadioListEntity convertToTempRadioListEntity(Music music) {
        // This follows the same field mapping as convertToTempListEntity, and adds the album name,
        // the radio info bean and the radio id so a radio queue can be rebuilt by
        // convertToMusic(TempPlayRadioListEntity).
        TempPlayRadioListEntity tempPlayRadioListEntity = new TempPlayRadioListEntity();
        tempPlayRadioListEntity.setRid(music.getMid());
        tempPlayRadioListEntity.setUserid(music.getUserid());
        tempPlayRadioListEntity.setName(music.getName());
        tempPlayRadioListEntity.setArtist(music.getArtistsName());
        tempPlayRadioListEntity.setArtistid(music.artistId);
        tempPlayRadioListEntity.setAlbumName(music.getAlbumName());
        tempPlayRadioListEntity.setDownsize(music.downSize);
        tempPlayRadioListEntity.setFilepath(music.filePath);
        tempPlayRadioListEntity.setFileformat(music.fileFormat);
        tempPlayRadioListEntity.setFilesize(music.getFileSize());
        tempPlayRadioListEntity.setBkpicurl(music.getAlbumPic());
        tempPlayRadioListEntity.setCreatetime(music.getCreateDate());
        tempPlayRadioListEntity.setResource(music.getResourceStringForDatabase());
        tempPlayRadioListEntity.setAlbumBean(music.getAlbum());
        tempPlayRadioListEntity.setArtistBeans(music.getArtistBeans());
        tempPlayRadioListEntity.setOriginalBean(music.getOriginal());
        tempPlayRadioListEntity.setAudioBeans(music.getAudio());
        // The radio bean and the radio id are written as separate columns, and the reverse
        // conversion restores each one on its own.
        tempPlayRadioListEntity.setRadioInfoBean(music.getRadio());
        tempPlayRadioListEntity.setRadioId(music.getRadioId());
        tempPlayRadioListEntity.setType(music.getType());
        tempPlayRadioListEntity.setPsrc(music.getPsrc());
        tempPlayRadioListEntity.setMusicName(music.getMusicName());
        tempPlayRadioListEntity.setBriefIntro(music.getBriefIntro());
        tempPlayRadioListEntity.setTotalMusic(music.getTotalMusicStr());
        tempPlayRadioListEntity.setPayStatus(music.getPayStatus());
        tempPlayRadioListEntity.setQuickListenStatus(music.getQuickListenStatus());

        return tempPlayRadioListEntity;
    }

    /**
     * Music 转 DownloadEntity
     * @param music Music
     * @return DownloadEntity
     */
    public static DownloadEntity convertToDownloadEntity(Music music) {
        DownloadEntity downloadEntity = new DownloadEntity();
        // The id is copied only when the storage id is positive. For example, a storage id of 12
        // gives an entity id of 12, while 0 or a negative value leaves the id the new
        // DownloadEntity already holds.
        if (music.getStorageId() > 0) {
            downloadEntity.setId(music.getStorageId());
        }
        // The download row keeps a smaller set of fields than the temp list rows. Type, psrc,
        // audio beans, artist beans, original bean, pay status and quick-listen status are not
        // written, so none of them survive a round trip through convertToMusic(DownloadEntity).
        downloadEntity.setRid(music.getMid());
        downloadEntity.setUserid(music.getUserid());
        downloadEntity.setName(music.getName());
        downloadEntity.setArtist(music.getArtistsName());
        downloadEntity.setArtistid(music.artistId);
        downloadEntity.setAlbumBean(music.getAlbum());
        downloadEntity.setDownsize(music.downSize);
        downloadEntity.setFilepath(music.filePath);
        downloadEntity.setFileformat(music.fileFormat);
        downloadEntity.setFilesize(music.getFileSize());
        downloadEntity.setBkpicurl(music.getAlbumPic());
        downloadEntity.setCreatetime(music.getCreateDate());
        downloadEntity.setResource(music.getResourceStringForDatabase());
        downloadEntity.setTotalMusic(music.getTotalMusicStr());

        return downloadEntity;
    }

    /**
     * List<Music> 转 List<TempPlayListEntity>
     * @param musicList List<Music>
     * @return List<TempPlayListEntity>
     */
    public static List<TempPlayListEntity> convertToTempListEntityList(List<Music> musicList) {
        // The result list is created before the emptiness check, so a null or empty input returns
        // an empty, non-null list instead of null.
        List<TempPlayListEntity> tempPlayListEntityList = new ArrayList<>();
        if (ObjectUtils.isEmpty(musicList)) return tempPlayListEntityList;
        // The elements are converted in source order, one entity per Music, so the result has the
        // same size and order as the input. A null element is not skipped.
        for (Music music : musicList) {
            tempPlayListEntityList.add(convertToTempListEntity(music));
        }
        return tempPlayListEntityList;
    }

    /**
     * List<Music> 转 List<TempPlayRadioListEntity>
     * @param musicList List<Music>
     * @return List<TempPlayRadioListEntity>
     */
    public static List<TempPlayRadioListEntity> convertToTempListRadioEntityList(List<Music> musicList) {
        // This follows the same contract as convertToTempListEntityList: an empty list for null or
        // empty input, otherwise one radio entity per element in order.
        List<TempPlayRadioListEntity> tempPlayRadioListEntityList = new ArrayList<>();
        if (ObjectUtils.isEmpty(musicList)) return tempPlayRadioListEntityList;
        for (Music music : musicList) {
            tempPlayRadioListEntityList.add(convertToTempRadioListEntity(music));
        }
        return tempPlayRadioListEntityList;
    }

    /**
     * List<Music> 转 List<DownloadEntity>
     * @param musicList List<Music>
     * @return List<DownloadEntity>
     */
    public static List<DownloadEntity> convertToDownloadEntityList(List<Music> musicList) {
        // A new list is returned on every call, and each element keeps the storage-id rule of
        // convertToDownloadEntity.
        List<DownloadEntity> downloadEntityList = new ArrayList<>();
        if (ObjectUtils.isEmpty(musicList)) return downloadEntityList;
        for (Music music : musicList) {
            downloadEntityList.add(convertToDownloadEntity(music));
        }
        return downloadEntityList;
    }

    /**
     * TempPlayListEntity 转 Music
     * @param tempEntity TempPlayListEntity
     * @return Music
     */
    public static Music convertToMusic(TempPlayListEntity tempEntity) {
        // The entity's row id becomes the Music storage id, which links the bean back to the row
        // it was read from.
        Music music = new Music();
        music.setStorageId(tempEntity.getId());
        music.setUserid(tempEntity.getUserid());
        music.setMid(tempEntity.getRid());
        music.setName(tempEntity.getName());
        music.setArtistId(tempEntity.getArtistid());
        music.setDownSize(tempEntity.getDownsize());
        music.setFilePath(tempEntity.getFilepath());
        music.setFileFormat(tempEntity.getFileformat());
        music.setFileSize(tempEntity.getFilesize());
        music.setCreateDate(tempEntity.getCreatetime());
        // The stored resource string passes through StringUtils.getNotNullString before parsing.
        // The DownloadEntity and MusicEntity variants instead pass their stored value to the
        // parser as it is.
        music.parseResourceStringFromDatabase(StringUtils.getNotNullString(tempEntity.getResource()));
        // The audio, artist, album and original beans are restored straight from the entity's bean
        // columns, mirroring what convertToTempListEntity wrote.
        music.setAudio(tempEntity.getAudioBeans());
        music.setArtistBeans(tempEntity.getArtistBeans());
        music.setAlbum(tempEntity.getAlbumBean());
        music.setOriginal(tempEntity.getOriginalBean());
        music.setType(tempEntity.getType());
        music.setPsrc(tempEntity.getPsrc());
        music.setMusicName(tempEntity.getMusicName());
        music.setBriefIntro(tempEntity.getBriefIntro());
        music.setTotalMusicStr(tempEntity.getTotalMusic());
        music.setPayStatus(tempEntity.getPayStatus());
        music.setQuickListenStatus(tempEntity.getQuickListenStatus());
        return music;
    }

    /**
     * TempPlayRadioListEntity 转 Music
     * @param tempPlayRadioListEntity TempPlayRadioListEntity
     * @return Music
     */
    public static Music convertToMusic(TempPlayRadioListEntity tempPlayRadioListEntity) {
        // This mirrors convertToMusic(TempPlayListEntity), and also restores the radio info bean
        // and the radio id that convertToTempRadioListEntity stored.
        Music music = new Music();
        music.setStorageId(tempPlayRadioListEntity.getId());
        music.setUserid(tempPlayRadioListEntity.getUserid());
        music.setMid(tempPlayRadioListEntity.getRid());
        music.setName(tempPlayRadioListEntity.getName());
        music.setArtistId(tempPlayRadioListEntity.getArtistid());
        music.setDownSize(tempPlayRadioListEntity.getDownsize());
        music.setFilePath(tempPlayRadioListEntity.getFilepath());
        music.setFileFormat(tempPlayRadioListEntity.getFileformat());
        music.setFileSize(tempPlayRadioListEntity.getFilesize());
        music.setCreateDate(tempPlayRadioListEntity.getCreatetime());
        // The same getNotNullString wrapping as the temp list variant is applied before the
        // resource string is parsed.
        music.parseResourceStringFromDatabase(StringUtils.getNotNullString(tempPlayRadioListEntity.getResource()));
        music.setAudio(tempPlayRadioListEntity.getAudioBeans());
        music.setArtistBeans(tempPlayRadioListEntity.getArtistBeans());
        music.setAlbum(tempPlayRadioListEntity.getAlbumBean());
        music.setOriginal(tempPlayRadioListEntity.getOriginalBean());
        music.setRadio(tempPlayRadioListEntity.getRadioInfoBean());
        music.setRadioId(tempPlayRadioListEntity.getRadioId());
        music.setType(tempPlayRadioListEntity.getType());
        music.setPsrc(tempPlayRadioListEntity.getPsrc());
        music.setMusicName(tempPlayRadioListEntity.getMusicName());
        music.setBriefIntro(tempPlayRadioListEntity.getBriefIntro());
        music.setTotalMusicStr(tempPlayRadioListEntity.getTotalMusic());
        music.setPayStatus(tempPlayRadioListEntity.getPayStatus());
        music.setQuickListenStatus(tempPlayRadioListEntity.getQuickListenStatus());
        return music;
    }

    /**
     * DownloadEntity 转 Music
     * @param downloadEntity DownloadEntity
     * @return Music
     */
    public static Music convertToMusic(DownloadEntity downloadEntity) {
        Music music = new Music();
        // Unlike convertToDownloadEntity, the id is copied here with no positivity check, so a row
        // id of 0 becomes a storage id of 0.
        music.setStorageId(downloadEntity.getId());
        music.setMid(downloadEntity.getRid());
        music.setUserid(downloadEntity.getUserid());
        music.setName(downloadEntity.getName());
        music.setArtistId(downloadEntity.getArtistid());
        music.setDownSize(downloadEntity.getDownsize());
        music.setFilePath(downloadEntity.getFilepath());
        music.setFileSize(downloadEntity.getFilesize());
        music.setFileFormat(downloadEntity.getFileformat());
        music.setAlbum(downloadEntity.getAlbumBean());
        // The resource column is handed to the parser without the getNotNullString wrapping used
        // by the temp list conversions.
        music.parseResourceStringFromDatabase(downloadEntity.getResource());
        // A stored creation time of zero or less is replaced by the current time in milliseconds.
        // For example, 0 becomes System.currentTimeMillis(), while 5000 is kept as 5000.
        music.setCreateDate(downloadEntity.getCreatetime() <= 0 ? System.currentTimeMillis() : downloadEntity.getCreatetime());
        music.setTotalMusicStr(downloadEntity.getTotalMusic());
        return music;
    }

    /**
     * MusicEntity 转 Music
     * @param musicEntity MusicEntity
     * @return Music
     */
    public static Music convertToMusic(MusicEntity musicEntity) {
        // This restores the full set of music-row fields, including radio data, type, pay and
        // quick-listen status, which the download row does not store.
        Music music = new Music();
        music.setStorageId(musicEntity.getId());
        music.setMid(musicEntity.getRid());
        music.setName(musicEntity.getName());
        music.setArtistId(musicEntity.getArtistid());
        music.setDownSize(musicEntity.getDownsize());
        music.setFilePath(musicEntity.getFilepath());
        music.setFileSize(musicEntity.getFilesize());
        music.setFileFormat(musicEntity.getFileformat());
        music.parseResourceStringFromDatabase(musicEntity.getResource());
        // The creation time follows the same rule as the download conversion: a value of zero or
        // less becomes the current time, and any positive value is kept.
        music.setCreateDate(musicEntity.getCreatetime() <= 0 ? System.currentTimeMillis() : musicEntity.getCreatetime());
        music.setArtistBeans(musicEntity.getArtistBeans());
        music.setAlbum(musicEntity.getAlbumBean());
        music.setAudio(musicEntity.getAudioBeans());
        music.setOriginal(musicEntity.getOriginalBean());
        music.setRadio(musicEntity.getRadioInfoBean());
        music.setRadioId(musicEntity.getRadioId());
        music.setType(musicEntity.getType());
        music.setPsrc(musicEntity.getPsrc());
        music.setMusicName(musicEntity.getMusicName());
        music.setBriefIntro(musicEntity.getBriefIntro());
        music.setPayStatus(musicEntity.getPayStatus());
        music.setQuickListenStatus(musicEntity.getQuickListenStatus());
        music.setTotalMusicStr(musicEntity.getTotalMusic());
        return music;
    }

    /**
     * Music 转 MusicEntity
     * @param music Music
     * @return MusicEntity
     */
    public static MusicEntity convertToMusicEntity(Music music) {
        // As in the temp list converters, no id is set, so the Music storage id does not reach the
        // entity. Artist id, file path and format come through getters here, but downSize is still
        // read from the field.
        MusicEntity musicEntity = new MusicEntity();
        musicEntity.setRid(music.getMid());
        musicEntity.setName(music.getName());
        musicEntity.setArtist(music.getArtistsName());
        musicEntity.setArtistid(music.getArtistId());
        musicEntity.setAlbumName(music.getAlbumName());
        // The resources are saved in the same single-string form that convertToMusic(MusicEntity)
        // parses back.
        musicEntity.setResource(music.getResourceStringForDatabase());
        musicEntity.setDownsize(music.downSize);
        musicEntity.setFilepath(music.getFilePath());
        musicEntity.setFileformat(music.getFileFormat());
        musicEntity.setFilesize(music.getFileSize());
        musicEntity.setCreatetime(music.getCreateDate());
        musicEntity.setBkpicurl(music.getAlbumPic());
        musicEntity.setAlbumBean(music.getAlbum());
        musicEntity.setOriginalBean(music.getOriginal());
        musicEntity.setArtistBeans(music.getArtistBeans());
        musicEntity.setAudioBeans(music.getAudio());
        // The radio info bean and the radio id are both stored, so a Music that came from a radio
        // survives the round trip through this entity.
        musicEntity.setRadioInfoBean(music.getRadio());
        musicEntity.setRadioId(music.getRadioId());
        musicEntity.setType(music.getType());
        musicEntity.setPsrc(music.getPsrc());
        musicEntity.setMusicName(music.getMusicName());
        musicEntity.setBriefIntro(music.getBriefIntro());
        musicEntity.setTotalMusic(music.getTotalMusicStr());
        musicEntity.setPayStatus(music.getPayStatus());
        musicEntity.setQuickListenStatus(music.getQuickListenStatus());
        return musicEntity;
    }
}
