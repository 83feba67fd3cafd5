/*
 * Stores the token set as key-value rows through ConfigLocalDataSource and rebuilds it on read.
 * saveToken stamps an expiry moment from the TrueTimeClock as text, and getLocalToken parses that
 * text back as Asia/Bangkok time into epoch milliseconds, so both methods must use the same date
 * pattern.
 */
package app.localdata

import android.util.Log
import kotlinx.coroutines.delay
import th.co.solbevia.lastmile.data.model.response.LocalConfigurationResponse
import th.co.solbevia.lastmile.data.model.response.LocalTokenResponse
import timesync.TrueTimeClock
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * TokenLocalDataSource() — บันทึกและอ่าน Tokens ใน config table ผ่าน ConfigLocalDataSource
 *
 * - เมื่อบันทึกจะคำนวณ tokenExpiryDate โดยลบ 15 นาที (margin) จาก expiresIn
 */
class TokenLocalDataSource(
    private val configDao: ConfigLocalDataSource,
    private val datetime: TrueTimeClock
) {

    /**
     * บันทึก keys: idToken, accessToken, expiresIn, tokenExpiryDate
     * คำนวณเวลาหมดอายุ = expiresIn - 15 นาที (900 วินาที)
     * ลองบันทึกสูงสุด 2 ครั้ง เว้นระยะ 2 วินาทีระหว่างครั้ง
     */
    suspend fun saveToken(response: LocalTokenResponse) {
        // ลบ 15 นาที ออกจาก expiresIn
        val refreshBeforeMinute = 15L * 60  // 15 minutes
        // For example, expiresIn 3600 gives 2700 seconds, so the stored expiry is 45 minutes after
        // now. Any expiresIn below 900 gives a negative offset, which puts the expiry in the past.
        val seconds = response.expiresIn - refreshBeforeMinute

        // If the clock throws or returns null, nothing is saved and the method returns without
        // logging.
        val now = try {
            datetime.currentDateTime()
        }catch (_: Exception){
            null
        } ?: return

        val tokenExpiryDate = now.plusSeconds(seconds).format(
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSSSSS")
        )

        val configurations = listOf(
            Pair("idToken", response.idToken),
            Pair("accessToken", response.accessToken),
            Pair("expiresIn", response.expiresIn.toString()),
            Pair("tokenExpiryDate", tokenExpiryDate
            )
        )

        Log.i("TokenLocalDataSource", "save() กำลังบันทึก Token")
        // Makes at most two attempts. If attempt 0 fails, 0 + 1 < 2 holds, so it waits 2000 ms. If
        // attempt 1 fails, 2 < 2 is false, so it skips the delay and falls through to the error
        // log.
        repeat(2) { attempt ->
            val res = configDao.saveConfigurations(configurations)
            if (res){
                Log.i("TokenLocalDataSource", "save() บันทึก Token สำเร็จ")
                // Because repeat is inline, this return leaves saveToken itself and not only the
                // lambda.
                return
            }else{
                if (attempt + 1 < 2){
                    Log.i("TokenLocalDataSource", "บันทึก Token ไม่สำเร็จ กำลังลองใหม่ครั้งที่ ${attempt + 1}")
                    delay(2000)
                }
            }
        }
        Log.e("TokenLocalDataSource", "บันทึก Token ล้มเหลวครบ ${2} ครั้ง")
    }

    /**
     * อ่าน tokens จาก config table ใน local database
     * แปลง tokenExpiryDate (เวลา Asia/Bangkok) เป็น Long (epoch milliseconds)
     */
    suspend fun getLocalToken() : LocalTokenResponse {
        val result : List<LocalConfigurationResponse> = configDao.getAllConfigurations()
        var idToken : String? = null
        var accessToken : String? = null
        var refreshToken : String? = null
        var tokenExpiryDate : Long? = null
        var expiresIn : Long? = null

        // Rows with other keys are ignored. If a key appears more than once, the last row wins. A
        // non-empty expiresIn that is not numeric throws NumberFormatException from toLong.
        for(res in result) {
            when(res.configurationKey) {
                "idToken" -> idToken = res.configurationValue
                "accessToken" -> accessToken = res.configurationValue
                "refreshToken" -> refreshToken = res.configurationValue
                "expiresIn" -> expiresIn = if (res.configurationValue != "") res.configurationValue.toLong() else 0
                "tokenExpiryDate" -> {
                    if (res.configurationValue.isNotEmpty()){
                        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSSSSS")
                        // An empty value is skipped, which leaves tokenExpiryDate null, so the
                        // result carries 0.
                        tokenExpiryDate = LocalDateTime.parse(res.configurationValue, formatter).atZone(ZoneId.of("Asia/Bangkok")).toInstant().toEpochMilli()
                    }

                }
            }
        }

        // Missing keys come back as empty strings or 0, not as null.
        return LocalTokenResponse(
            accessToken = accessToken ?: "",
            refreshToken = refreshToken ?: "",
            tokenExpiryAt = tokenExpiryDate ?: 0,
            expiresIn = expiresIn ?: 0,
            idToken = idToken ?: ""
        )
    }

}
