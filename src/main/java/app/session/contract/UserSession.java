/*
 * Reports login state and exposes a deprecated, possibly null, current user.
 */
package app.session.contract;

import androidx.annotation.Nullable;

import com.elvino.transfer.feature.base.host.entity.UserEntity;

public interface UserSession {

    @Nullable
    @Deprecated UserEntity getUser();

    boolean isLoggedIn();
}
