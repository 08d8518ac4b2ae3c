/*
 * Runs a subtitle search over XML-RPC on an AsyncTask and reports the outcome to a SearchCallback
 * on the main thread. Before it searches, the task logs in again once the static token is older
 * than the set age. It then builds up to three query maps from the file path, the text and the
 * IMDb id in query, and passes them with the token to search. Any failure gives the callback a
 * null result. The token and login time are static, so every SubtitleClient in the process shares
 * one login.
 */
package app.subtitle.client;

import android.os.AsyncTask;
import android.text.TextUtils;

import media.library.player.kit.core.subtitle.SubtitleInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SubtitleClient {

    public interface SearchCallback {
        /**
         * call when get the search result
         *
         * @param result the result of the search
         */
        void onSearchResult(SearchResult result);
    }

    /**
     * This is an inner class, so it reads and writes the owning client's query, languageId, result
     * and the shared token.
     */
    public class SearchTask extends AsyncTask<Void, Void, SearchResult> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public SearchResult doInBackground(Void... voids) {
            try {
                // log in again when the last login is older than 15 minutes
                if (System.currentTimeMillis() - lastLoginTime > 300000 * 3) {
                    ArrayList<Object> loginParams = new ArrayList<>();
                    loginParams.add("");
                    loginParams.add("");
                    loginParams.add("");
                    // The user agent is the fourth login argument.
                    loginParams.add(SubtitleRpcClient.userAgent);
                    Map<String, Object> loginResult;
                    try {
                        loginResult = xmlRpcClient.call(SubtitleRpcClient.RpcMethod.LOGIN, loginParams);
                    } catch (ClientException e) {
                        e.printStackTrace();
                        loginResult = null;
                    }
                    // If the login call throws or returns nothing, the task ends and the callback
                    // gets null.
                    if (loginResult == null) {
                        return null;
                    }
                    token = (String) loginResult.get("token");
                    // When there is no token, the task returns only the SubtitleInfo that the
                    // login result holds under that class's simple name. lastLoginTime stays
                    // unchanged, so the next search tries to log in again.
                    if (TextUtils.isEmpty(token)) {
                        return new SearchResult((SubtitleInfo) loginResult.get(SubtitleInfo.class.getSimpleName()), null);
                    }
                    lastLoginTime = System.currentTimeMillis();
                }

                ArrayList<Object> params = new ArrayList<>();

                // A null query throws here, and the catch below turns that into a null result.
                String filePath = query.filePath == null ? "" : query.filePath;
                File file = new File(filePath);

                // A file query is added only when the path names a file that exists; an empty path
                // adds none.
                if (file.exists()) {
                    params.add(xmlRpcClient.buildFileQuery(file, languageId));
                }

                String text = query.text == null ? "" : query.text;
                if (!text.equals("")) {
                    params.add(xmlRpcClient.buildTextQuery(text, languageId, -1, -1));
                }

                String imdbId = query.imdbId == null ? "" : query.imdbId;
                if (!imdbId.equals("")) {
                    HashMap<String, String> imdbQuery = new HashMap<>();
                    imdbQuery.put("imdbid", imdbId);
                    imdbQuery.put("sublanguageid", languageId);
                    params.add(imdbQuery);
                }

                // The search runs even when params is empty. Its result is also kept in the result
                // field.
                result = xmlRpcClient.search(token, params);

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return result;
        }

        @Override
        public void onPostExecute(SearchResult result) {
            super.onPostExecute(result);
            // The callback runs on the main thread and may receive null.
            listener.onSearchResult(result);
        }
    }

    public SearchCallback listener;
    public SubtitleRpcClient xmlRpcClient;
    public static String token;
    public String languageId;
    public SearchQuery query;
    public SearchResult result;
    /**
     * Starts at 0, so the first search in a process always logs in.
     */
    public static long lastLoginTime;
    public AsyncTask<Void, Void, SearchResult> searchTask;

    /**
     * Each client gets its own RPC client, while the login state stays shared.
     */
    public SubtitleClient(SearchCallback listener) {
        this.listener = listener;
        xmlRpcClient = new SubtitleRpcClient();
    }
}
