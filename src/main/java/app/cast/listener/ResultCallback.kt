package app.cast.listener

import android.os.Bundle

/**
 * 연결/명령 처리의 성공·실패를 전달합니다.
 */
interface ResultCallback {

    /**
     * 오류가 발생했음을 알립니다.
     *
     * @param errorMsg 오류 메시지 (없을 수 있음)
     * @param errorCode 오류 코드 (없을 수 있음)
     * @param errorReport 부가 오류 정보 (없을 수 있음)
     */
    fun onError(errorMsg: String?, errorCode: Int?, errorReport: Bundle?)

    /**
     * 성공적으로 처리되었음을 알립니다.
     *
     * @param successMsg 성공 메시지 (없을 수 있음)
     * @param successReport 부가 성공 정보 (없을 수 있음)
     */
    fun onSuccess(successMsg: String?, successReport: Bundle?)
}
