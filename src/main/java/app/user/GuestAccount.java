package app.user;

import app.common.core.user.account.data.UsernameKt;

/**
 * The account of this phone's user. The app has no sign-in, so the user is the phone's guest:
 * the name is the one this phone shows to other phones. MovieRequest takes the movie server's
 * endpoints from the account (the status, comment and detail calls, in that order of
 * getAppKey, getUserId and getToken); "elvino.hosts" can point the movie host elsewhere.
 */
public class GuestAccount implements UserAccount {
    public static final String MOVIE_HOST = "https://movie.appserver.example";

    @Override
    public String getUserId() {
        return MOVIE_HOST + "/api/movie/danmaku/send";
    }

    @Override
    public String getUserName() {
        return UsernameKt.getUsername();
    }

    @Override
    public String getToken() {
        return MOVIE_HOST + "/api/movie/danmaku/all";
    }

    @Override
    public String getAppKey() {
        return MOVIE_HOST + "/api/movie/danmaku/list";
    }
}
