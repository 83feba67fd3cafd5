package auth

import android.util.Log
import com.google.gson.Gson
import app.errors.AuthException
import app.errors.InvalidClientException
import app.errors.InvalidRequestException
import app.errors.MissingBodyException
import app.errors.MqttProtocolException
import app.errors.MqttSessionException
import app.errors.MqttTimeoutException
import th.co.solbevia.lastmile.data.model.response.OAuthErrorResponse

class AuthRemoteDataSource(
    private val tokenApi : OAuthApi
){

    suspend fun refreshToken(refrershToken : String) = run {
        // The grant type is fixed to refresh_token and the client id is a constant, so the caller
        // supplies only the refresh token.
        val response = tokenApi.refreshToken("refresh_token", "YOUR_COGNITO_CLIENT_ID", refrershToken)
        if (response.isSuccessful){
            val body = response.body()
            if (body != null) {
                body.toDomain()
            }else{
                Log.e("AuthRemoteDataSource", "ข้อมูลใน body เป็น null")
                throw MissingBodyException
            }
        }else{
            // Only status 400 is decoded; any other non-success code, such as 401 or 500, goes to
            // the else branch and throws MqttTimeoutException.
            val code = response.code()
            when(code){
                400 -> {
                    // OAuth errors carry their error code in the JSON error body
                    val gson = Gson()
                    val error = gson.fromJson(
                        response.errorBody()?.charStream(),
                        OAuthErrorResponse::class.java
                    )
                    // Each known OAuth error string maps to its own exception. An unrecognised
                    // string logs the whole decoded error and ends in MqttTimeoutException, the
                    // same as a non-400 status.
                    when(error.error){
                        "invalid_grant" ->{
                            Log.e("AuthRemoteDataSource", "token หมดอายุ")
                            throw AuthException
                        }
                        "invalid_client" -> {
                            Log.e("AuthRemoteDataSource", "Client ID หรือ Client Secret ไม่ถูกต้อง")
                            throw InvalidClientException
                        }
                        "unsupported_grant_type" -> {
                            Log.e("AuthRemoteDataSource", "Grant Type ไม่ถูกต้อง")
                            throw MqttSessionException
                        }
                        "unauthorized_client" -> {
                            Log.e("AuthRemoteDataSource", "Client ไม่ได้รับอนุญาต")
                            throw MqttProtocolException
                        }
                        "invalid_request" -> {
                            Log.e("AuthRemoteDataSource", "ข้อมูลส่งไปเรียกขอ cognito ไม่ถูกต้อง")
                            throw InvalidRequestException
                        }
                        else -> {
                            Log.e("AuthRemoteDataSource", "เกิดข้อผิดพลาดที่ไม่ทราบสาเหตุ error=>${error}")
                            throw MqttTimeoutException
                        }
                    }
                }
                else -> {
                    Log.e("AuthRemoteDataSource", "เกิดข้อผิดพลาดที่ไม่ทราบสาเหตุ")
                    throw MqttTimeoutException
                }
            }
        }
    }
}
