/*
 * Room entity for the PlayerVideoInfo table, describing one playable item. Fields with
 * @ColumnInfo, plus the unannotated referrer, are stored; @Ignore fields live only in memory. Room
 * generates the id on insert and stores SiteInfo through SiteInfoConverter. The media type is
 * derived lazily from path and cached in type, and two instances are equal when their non-null
 * paths match.
 */
package app.player.config;

import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import com.elvino.transfer.feature.player.ui.model.SiteInfo;
import com.elvino.transfer.feature.player.ui.model.SiteInfoConverter;

import app.activation.state.Logger2;
import app.player.subtitle.UriPathUtilKt;

import java.io.Serializable;

@Entity(tableName = "PlayerVideoInfo")
@TypeConverters({SiteInfoConverter.class})
public class PlayerVideoInfo implements Serializable {
    public static final long serialVersionUID = 1L;
    @ColumnInfo(name = "thumbnail_path")
    public String thumbnailPath;
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    public int id;

    @Ignore
    public long size;
    @Ignore
    public String mediaSource;
    @Ignore
    public int rotationDegrees = -1;
    @Ignore
    public int width;
    @Ignore
    public int height;
    @Ignore
    public String path;

    @Ignore
    public String audioPath;
    @Ignore
    public String remark;
    @Ignore
    public boolean isEncrypted;

    @ColumnInfo(name = "videoid")
    public String videoId;
    /**
     * 上次播放位置
     */
    @ColumnInfo(name = "current_pos")
    public long currentPosition;

    /**
     * 视频类型
     */
    @ColumnInfo(name = "type")
    public int type = -1;

    @ColumnInfo(name = "title")
    public String title;
    /**
     * 视频总时长
     */
    @ColumnInfo(name = "duration_time")
    public long durationTime;
    /**
     * 最后播放时间
     */
    @ColumnInfo(name = "play_time")
    public long playTime;
    @ColumnInfo(name = "decoder_type")
    public int decoderType;
    @ColumnInfo(name = "video_mode")
    public int videoMode = 1;

    // The column name strings are the stored schema and differ from the field names in places (the
    // subbtitle_* spelling, header for cacheKey, selectedSubtitleIdOrPath for extraInfo). Renaming
    // a field leaves the table alone, while changing a name string changes the column.
    @ColumnInfo(name = "subbtitle_path")
    public String subtitlePath;

    @ColumnInfo(name = "subbtitle_offset")
    public long subtitleOffset;

    @ColumnInfo(name = "subbtitle_text_size")
    public int subtitleTextSize;

    @ColumnInfo(name = "subbtitle_color")
    public int subtitleColor;
    @ColumnInfo(name = "audio_track_id")
    public String audioTrackId;
    @ColumnInfo(name = "selectedSubtitleIdOrPath")
    public String extraInfo;
    // With no annotation, referrer is still stored, in a column named referrer.
    public String referrer;
    @Ignore
    public boolean isCollection;
    @Ignore
    public boolean hasLoaded;
    @ColumnInfo(name = "parse_fid")
    public String parseFid;
    @ColumnInfo(name = "page_url")
    public String pageUrl;
    @ColumnInfo(name = "site_info")
    public SiteInfo siteInfo;

    @ColumnInfo(name = "header")
    public String cacheKey;
    @Ignore
    public long totalSize;
    // When this item last started playing, and how long it has played since (not stored).
    @Ignore
    public long lastPlayTime;
    @Ignore
    public long playingTime;

    // Room uses this no-argument constructor to build rows read from the table.
    public PlayerVideoInfo() {
    }

    public int resolveType() {
        // -1 means unresolved. The first call fixes the type from path and stores it, so later
        // calls and the is*Type helpers return the cached value even if path changes afterwards.
        if (type == -1) {
            // A local path gives 1, a non-local plain path gives 2 and anything else gives 0;
            // isLocalType, isRemoteType and isAudioType each test one of these values.
            if (Logger2.isLocalPath(path)) {
                type = 1;
            } else if (!Logger2.isLocalPath(path) && UriPathUtilKt.isPlainPath(path)) {
                type = 2;
            } else {
                type = 0;
            }
        }
        return type;
    }

    public boolean isAudioType() {
        return resolveType() == 0;
    }

    public boolean isRemoteType() {
        return resolveType() == 2;
    }

    public boolean isLocalType() {
        return resolveType() == 1;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == null) {
            return false;
        } else if (obj instanceof PlayerVideoInfo) {
            PlayerVideoInfo videoInfo = (PlayerVideoInfo) obj;
            // Equality needs both paths to be non-null and equal, so an instance whose path is
            // null equals nothing, not even itself.
            if (videoInfo.path == null) {
                return false;
            }
            if (path == null) {
                return false;
            }
            return videoInfo.path.equals(path);
        }
        return false;
    }


    @Override
    public int hashCode() {
        // Every instance returns the same hash, which keeps hashCode consistent with path equality
        // even when path changes; hashed collections then decide by equals alone.
        return new Long(0).hashCode();
    }

    @Override
    public String toString() {
        return "PlayerVideoInfo{" +
                ", thumbnailPath='" + thumbnailPath + '\'' +
                ", size=" + size +
                ", mediaSource='" + mediaSource + '\'' +
                ", rotationDegrees=" + rotationDegrees +
                ", width=" + width +
                ", height=" + height +
                ", path='" + path + '\'' +
                ", audioPath='" + audioPath + '\'' +
                ", id=" + 0 +
                ", videoId='" + videoId + '\'' +
                ", currentPosition=" + currentPosition +
                ", type=" + type +
                ", title='" + title + '\'' +
                ", durationTime=" + durationTime +
                ", playTime=" + playTime +
                ", decoderType=" + decoderType +
                ", videoMode=" + videoMode +
                ", referrer='" + referrer + '\'' +
                ", isEncrypted=" + isEncrypted +
                ", isCollection=" + isCollection +
                ", hasLoad=" + hasLoaded +
                '}';
    }
}
