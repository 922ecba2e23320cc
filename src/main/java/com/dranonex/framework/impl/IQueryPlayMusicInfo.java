/*
 * Single-method callback that hands a PlayMusicSigninEntity to its implementer.
 */
package com.dranonex.framework.impl;

import cn.zenrevik.player.database.entity.PlayMusicSigninEntity;

public interface IQueryPlayMusicInfo {

    void onPlayMusicInfo(PlayMusicSigninEntity entity);
}
