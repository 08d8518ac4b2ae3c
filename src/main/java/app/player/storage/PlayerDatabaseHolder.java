/*
 * A singleton built when the class is first loaded. It builds the Room database "player_database"
 * once and keeps its language and translated-content DAOs in fields. CommonEnv.context must
 * already be set when the class is first touched, since the constructor passes it to Room.
 */
package app.player.storage;

import androidx.room.Room;

import app.common.CommonEnv;
import app.player.db.LanguageDao;
import app.player.db.TranslateContentDao;

import com.elvino.transfer.feature.player.ui.history.PlayerVideoDatabase;

public class PlayerDatabaseHolder {
    public static final PlayerDatabaseHolder INSTANCE;
    public LanguageDao languageDao;
    public TranslateContentDao translateContentDao;

    static {
        PlayerDatabaseHolder playerDatabaseHolder = new PlayerDatabaseHolder();
        INSTANCE = playerDatabaseHolder;
    }

    public PlayerDatabaseHolder() {
        super();
        // Migrations run in sequence; for example, a version 7 file upgrading to version 10 runs
        // 7→8, then 8→9, then 9→10.
        PlayerVideoDatabase playerDatabase = (PlayerVideoDatabase) Room.databaseBuilder(CommonEnv.context, PlayerVideoDatabase.class, "player_database")
                                                                         .addMigrations(PlayerVideoDatabase.MIGRATION_1_2, PlayerVideoDatabase.MIGRATION_2_3, PlayerVideoDatabase.MIGRATION_3_4, PlayerVideoDatabase.MIGRATION_4_5, PlayerVideoDatabase.MIGRATION_5_6, PlayerVideoDatabase.MIGRATION_6_7, PlayerVideoDatabase.MIGRATION_7_8, PlayerVideoDatabase.MIGRATION_8_9, PlayerVideoDatabase.MIGRATION_9_10)
                                                                         .build();
        playerDatabase.getLocalVideoDao();
        this.languageDao = playerDatabase.getLanguageModelDao();
        this.translateContentDao = playerDatabase.getTranslateContentModelDao();
    }

}
