/*
 * Fetches rooms page by page: each next() call sends a RoomListRequest built from Params and the
 * stored next token, and each response's token decides whether another page exists. An atomic flag
 * allows only one request at a time, and an overlapping call gets an error at once. Rooms are
 * sorted newest first, turned into room objects by roomFetchListener, and delivered through
 * SendBirdCall.runOnThreadOption.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.RoomListQueryResultHandler
import com.sendbird.calls.internal.client.CommandSender
import com.sendbird.calls.internal.command.room.RoomListRequest
import com.sendbird.calls.internal.command.room.RoomListResponse
import com.sendbird.calls.internal.room.RoomFetchListener
import java.util.concurrent.atomic.AtomicBoolean

class RoomListQuery private constructor(
    private val params: Params,
    private val commandSender: CommandSender,
    private val roomFetchListener: RoomFetchListener
) {
    /**
     * Null before the first call, so the first request carries no token and asks for the first
     * page.
     */
    private var nextToken: String? = null
    private val _isLoading = AtomicBoolean(false)
    /**
     * Starts true so the first next() call sends a request even though no token exists yet.
     */
    private val _hasNext = AtomicBoolean(true)

    val isLoading: Boolean
        get() = _isLoading.get()

    fun hasNext(): Boolean = _hasNext.get()

    // A missing token means there is no further page to fetch.
    private fun setNextToken(token: String?) = token.let {
        _hasNext.set(token != null)
        nextToken = token
    }

    fun next(handler: RoomListQueryResultHandler?) {
        // Once a page came back with a null token, later calls return an empty list without
        // sending anything.
        if (!hasNext()) {
            SendBirdCall.runOnThreadOption { handler?.onResult(emptyList(), null) }
            return
        }
        // Only the caller that flips the flag from false to true sends a request; a concurrent
        // call falls to the else branch.
        if (_isLoading.compareAndSet(false, true)) {
            val request = RoomListRequest(params, nextToken)
            commandSender.send(request) { response, exception ->
                _isLoading.set(false)
                // On failure the token and hasNext stay unchanged, so calling next() again retries
                // the same page.
                if (exception != null) {
                    SendBirdCall.runOnThreadOption { handler?.onResult(emptyList(), exception) }
                    return@send
                }
                // A response of any other type reports an error and leaves the token unchanged.
                if (response is RoomListResponse) {
                    setNextToken(response.nextToken)
                    // Newest first by createdAt, e.g. rooms created at 5, 9, 7 come out as 9, 7,
                    // 5.
                    val rooms = response.roomObjects
                        .sortedByDescending { it.createdAt }
                        .map { roomFetchListener.onRoomFetched(it) }
                    SendBirdCall.runOnThreadOption { handler?.onResult(rooms, null) }
                } else {
                    SendBirdCall.runOnThreadOption {
                        handler?.onResult(emptyList(), SendBirdException.getSendBirdException(1800205))
                    }
                }
            }
        } else {
            SendBirdCall.runOnThreadOption {
                handler?.onResult(emptyList(), SendBirdException.getSendBirdException(1800206))
            }
        }
    }

    class Params {
        var state: RoomState? = null
            private set
        var type: RoomType? = null
            private set
        var createdUserIds = listOf<String>()
            private set
        var createdAtRange: Range? = null
            private set
        var currentParticipantCountRange: Range? = null
            private set
        var roomIds = listOf<String>()
            private set
        var limit: Int = 10
            private set

        /**
         * Each setter returns this Params, since the last let's lambda uses it and this still
         * means the Params, so calls can be chained.
         */
        fun setState(state: RoomState) = state.apply { this@Params.state = this }.let { this }

        fun setType(type: RoomType) = type.apply { this@Params.type = this }.let { this }

        fun setCreatedByUserIds(userIds: List<String>) = userIds.apply { createdUserIds = this }.let { this }

        fun setRangeForCreatedAt(range: Range) = range.apply { createdAtRange = this }.let { this }

        fun setRangeForCurrentParticipantCount(range: Range) =
            range.apply { currentParticipantCountRange = this }.let { this }

        fun setRoomIds(roomIds: List<String>) = roomIds.apply { this@Params.roomIds = this }.let { this }

        /**
         * Clamps to 1..100, so 0 becomes 1, 250 becomes 100 and 50 stays 50.
         */
        fun setLimit(limit: Int) =
            limit.let { if (it < 1) 1 else it }
                .let { if (it > 100) 100 else it }
                .apply { this@Params.limit = this }
                .let { this }
    }

    companion object {
        internal fun createRoomListQuery(
            params: Params,
            commandSender: CommandSender,
            roomFetchListener: RoomFetchListener
        ) = RoomListQuery(params, commandSender, roomFetchListener)
    }
}
