/*
 * Holds one page of the remote inbox, parsed from a JSON response, and offers static calls to
 * fetch a page or the message counters. Instance calls load the next page, read or change one
 * notification, or change many at once. Every request first passes the Validations format and
 * external id checks, then goes through InboxClient. On an unauthorized error it asks
 * generateAuthToken for a new token, stores it with PreferenceUtils and sends the same request
 * once more. Filters given to getInbox are kept in the companion object and reused by getNextPage
 * on any instance.
 */
package com.oblazo.android.inbox

import android.content.Context
import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.commons.models.Error
import com.oblazo.android.commons.models.ErrorCode
import com.oblazo.android.commons.utils.ErrorUtils
import com.oblazo.android.commons.utils.Log
import com.oblazo.android.commons.utils.PreferenceUtils
import com.oblazo.android.commons.utils.Validations
import com.oblazo.android.inbox.Utils.InboxAuthListener
import com.oblazo.android.inbox.api.InboxClient
import com.oblazo.android.inbox.api.request.InboxAuthenticationRequest
import com.oblazo.android.inbox.api.request.InboxCountersRequest
import com.oblazo.android.inbox.api.request.InboxPushRequest
import com.oblazo.android.inbox.callbacks.InboxAuthenticationCallback
import com.oblazo.android.inbox.callbacks.InboxBaseCallback
import com.oblazo.android.inbox.callbacks.InboxCallback
import com.oblazo.android.inbox.callbacks.InboxCountersCallback
import com.oblazo.android.inbox.callbacks.InboxNextPageCallback
import com.oblazo.android.inbox.callbacks.InboxNotificationsCallback
import com.oblazo.android.inbox.models.InboxAuthMode
import com.oblazo.android.inbox.models.InboxCounters
import com.oblazo.android.inbox.models.InboxNotification
import com.oblazo.android.inbox.models.InboxStatus
import java.io.UnsupportedEncodingException
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class Inbox @Throws(JSONException::class) constructor(context: Context, jsonObj: JSONObject) {
    /**
     * Tag for the Log that getNextPage builds on each call.
     */
    private val TAG = "[IND]Inbox"
    /**
     * Stays null until getNextPage first runs, which replaces it every time it is called.
     */
    private var log: Log? = null

    //Properties
    private val LAST_ACCESS = "lastAccess"
    /**
     * Same key that InboxNotification uses, so both read one field name from the response.
     */
    private val NOTIFICATIONS = InboxNotification.NOTIFICATIONS
    private val COUNT = "count"
    private val PAGESIZE = "pageSize"
    private val PAGE = "numPage"

    //Vars
    var lastAccess : String? = null
    /**
     * Total number of messages reported by the server, read from COUNT; zero when the key is
     * absent.
     */
    var count = 0
    var pageSize = 0
    var page = 0
    /**
     * Ratio count / pageSize, kept fractional: count 25 with pageSize 10 gives 2.5. It stays 0.0
     * when either value is zero, and then getNextPage always reports that no more pages exist.
     */
    var totalPages = 0.0
    /**
     * Null until the JSON carries NOTIFICATIONS; getNextPage appends later pages to this same list
     * instead of replacing it.
     */
    var notifications : ArrayList<InboxNotification>? = null
    /**
     * Guard that makes getNextPage ignore calls while one page request is still running; nested
     * callbacks clear it through setRequestingPage.
     */
    private var isRequestingPage = false

    /**
     * Values held here are shared by every Inbox instance in the process, not kept per inbox.
     */
    companion object {
        /**
         * Filters from the last getInbox call that supplied them; getNextPage copies them into its
         * request so following pages use the same filters. Each is replaced only by a non-null
         * argument, so a later call passing null keeps the earlier value.
         */
        private var myDateFrom : String? = null
        private var myDateTo : String? = null
        private var myStatusList : Array<InboxStatus>? = null

        /**
         * Method for demand the new authentication token
         * @param context
         * @param callback
         */
        fun generateAuthToken(context: Context, callback: InboxAuthenticationCallback?) {
            // Any exception while building or sending the request is passed to onError with
            // INBOX_GENERAL_ERROR instead of being thrown to the caller.
            try {
                // Auth settings come from the context only when it implements InboxAuthListener;
                // any other context sends an empty JSONObject.
                val json = if (context is InboxAuthListener) {
                    (context as InboxAuthListener).getAuthConfig()
                } else {
                    JSONObject()
                }
                val request = InboxAuthenticationRequest(context)
                request.setJson(json)
                // The result goes straight to the given callback; each caller in this class stores
                // the returned token and then repeats its own request.
                InboxClient().postInboxAuth(request, callback)
            } catch (e: Exception) {
                callback?.onError(
                    ErrorUtils.inboxError(
                        ErrorCode.INBOX_GENERAL_ERROR.getErrorId(),
                        e.localizedMessage
                    )
                )
            }
        }
        /**
         * It returns the current paggination for the Inbox on the first page
         * @param context current context
         * @param callback callback for difference cases
         */
        fun getInbox(context: Context, callback: InboxCallback?) {
            // Asks for page 0 with no size, date or status filter; because those are null, the
            // stored companion filters from an earlier call stay as they are.
            getInbox(context, 0, null, null, null, null, callback)
        }

        /**
         * It returns the current paggination for the Inbox on the especific page
         * @param context current context
         * @param callback callback for difference cases
         * @param numPageParam page's id to return
         */
        fun getInbox(
            context: Context,
            numPageParam: Int?,
            sizePageParam: Int?,
            dateFrom: String?,
            dateTo: String?,
            statusArray: Array<InboxStatus>?,
            callback: InboxCallback?
        ) {
            try {
                // In webhook auth mode the token is later fetched through InboxAuthListener, so a
                // context without it is rejected here; the thrown exception is caught below and
                // reported through onError.
                if (PreferenceUtils.getInboxAuthMode(context) == InboxAuthMode.WEBHOOK.getMode()) {
                    if (context !is InboxAuthListener) {
                        throw RuntimeException("$context must implement InboxAuthListener")
                    }
                }

                // Both checks must pass before any request is built; each failure is reported
                // through onFail with its own error code and no network call is made.
                if (Validations.isValidFormatRequest(context)) {
                    if (Validations.isExternalIdFormat(context)) {

                        val request = InboxPushRequest(context)

                        // Only non-null arguments are written to the request; a null page or size
                        // leaves that field of the request untouched.
                        numPageParam?.let {
                            request.setPage(numPageParam)
                        }

                        sizePageParam?.let {
                            request.setPageSize(sizePageParam)
                        }

                        // Date and status filters are written to the request and also remembered
                        // in the companion so getNextPage can repeat them.
                        dateFrom?.let {
                            request.setDateFrom(dateFrom)
                            myDateFrom = dateFrom
                        }

                        dateTo?.let {
                            request.setDateTo(dateTo)
                            myDateTo = dateTo
                        }

                        statusArray?.let {
                            request.setAllStatus(statusArray)
                            myStatusList = statusArray
                        }
                        // Wraps the caller's callback so an expired token can be renewed and an
                        // empty inbox can be turned into a failure.
                        InboxClient().getInbox(request, object : InboxCallback(context) {
                            override fun onError(error: Error) {
                                // An unauthorized reply triggers one token renewal; any other
                                // error goes straight to onFail.
                                if (error.getErrorCode()?.errorId == ErrorCode.UNAUTHORIZED_SERVER_ERROR.getErrorId()) {
                                    generateAuthToken(context, object : InboxAuthenticationCallback(context) {
                                        override fun onError(error: Error) {
                                            callback?.onFail(error)
                                        }

                                        @Throws(UnsupportedEncodingException::class)
                                        override fun onSuccess(token: String) {
                                            // The new token is stored in preferences before the
                                            // retry. The retry reuses the same request object and
                                            // hands results directly to the caller's callback, so
                                            // the empty-inbox check in onSuccess below does not
                                            // run on that path.
                                            PreferenceUtils.setAuthToken(context, token)
                                            InboxClient().getInbox(request, callback)
                                        }
                                    })
                                } else {
                                    callback?.onFail(error)
                                }
                            }

                            override fun onSuccess(inbox: Inbox) {
                                // A successful reply with count 0 becomes a failure with
                                // INBOX_GET_PAGE_ERROR, so on the first attempt callers get
                                // onSuccess only for a non-empty inbox.
                                if (inbox.count != 0) {
                                    callback?.onSuccess(inbox)
                                } else {
                                    callback?.onFail(ErrorUtils.inboxError(ErrorCode.INBOX_GET_PAGE_ERROR.getErrorId(),
                                        "There are no messages on Inbox"
                                    ))
                                }
                            }
                        })
                    } else {
                        callback?.onFail(ErrorUtils.inboxError(ErrorCode.INBOX_GET_ERROR.getErrorId(),
                            "External Id not registered"
                        ))
                    }
                } else {
                    callback?.onFail(ErrorUtils.inboxError(ErrorCode.BAD_REQUEST_SERVER_ERROR.getErrorId(),
                        "AppKey or DeviceId are null or empty"
                    ))
                }
            } catch (e: Exception) {
                // Exceptions arrive through onError, including the RuntimeException thrown above
                // for a webhook-mode context without InboxAuthListener; validation failures use
                // onFail instead.
                callback?.onError(ErrorUtils.inboxError(ErrorCode.INBOX_GENERAL_ERROR.getErrorId(),
                    e.localizedMessage
                ))
            }
        }

        /**
         * It returns a count of Inbox messages (unread and total messages)
         * @param context current context
         * @param callback
         */
        fun getMessagesCount(context: Context, callback: InboxCountersCallback?) {
            // Follows the same validation, request and single token-renewal retry steps as
            // getInbox, but the result is a counters object and no empty check is applied.
            try {
                if (Validations.isValidFormatRequest(context)) {
                    if (Validations.isExternalIdFormat(context)) {
                        val request = InboxCountersRequest(context)
                        // The wrapper only exists to catch the unauthorized case; a successful
                        // result is passed through unchanged.
                        InboxClient().getInboxCounter(request, object : InboxCountersCallback(context) {
                            override fun onError(error: Error) {
                                if (error.getErrorCode()?.errorId == ErrorCode.UNAUTHORIZED_SERVER_ERROR.getErrorId()) {
                                    generateAuthToken(context, object : InboxAuthenticationCallback(context) {
                                        override fun onError(error: Error) {
                                            callback?.onFail(error)
                                        }

                                        override fun onSuccess(token: String) {
                                            PreferenceUtils.setAuthToken(context, token)
                                            // The retry uses the caller's callback directly, so
                                            // its success and failure reach the caller without
                                            // another renewal attempt.
                                            InboxClient().getInboxCounter(request, callback)
                                        }
                                    })
                                } else {
                                    callback?.onFail(error)
                                }
                            }

                            // The counters object is passed on as received and may be null.
                            override fun onSuccess(counter: InboxCounters?) {
                                callback?.onSuccess(counter)
                            }
                        })
                    } else {
                        callback?.onFail(ErrorUtils.inboxError(ErrorCode.INBOX_GET_ERROR.getErrorId(),
                            "External Id not registered"
                        ))
                    }
                } else {
                    callback?.onFail(ErrorUtils.inboxError(ErrorCode.BAD_REQUEST_SERVER_ERROR.getErrorId(),
                        "AppKey or DeviceId are null or empty"
                    ))
                }
            } catch (e: Exception) {
                callback?.onError(ErrorUtils.inboxError(ErrorCode.INBOX_GENERAL_ERROR.getErrorId(),
                    e.localizedMessage
                ))
            }
        }
    }

    init {
        // Each key is optional and a missing one leaves the default above. getString and getInt
        // throw JSONException when a key holds a value of the wrong type, and the constructor
        // declares that exception.
        if (jsonObj.has(LAST_ACCESS)) {
            lastAccess = jsonObj.getString(LAST_ACCESS)
        }
        if (jsonObj.has(COUNT)) {
            count = jsonObj.getInt(COUNT)
        }

        if (jsonObj.has(PAGESIZE)) {
            pageSize = jsonObj.getInt(PAGESIZE)
        }

        if (jsonObj.has(PAGE)) {
            page = jsonObj.getInt(PAGE)
        }

        // Computed only after count and pageSize are read, because both feed the division.
        if (count != 0 && pageSize != 0) {
            totalPages = count.toDouble()/pageSize.toDouble()
        }

        // The notifications field may arrive either as a real JSON array or as a string that holds
        // one.
        if (jsonObj.has(NOTIFICATIONS)) {
            val obj = jsonObj[NOTIFICATIONS]
            // Example: the string "[1,2]" contains a bracket and is parsed as a two-item array,
            // while the string "abc" has none and becomes the one-item array ["abc"]. Any
            // non-string value is cast to JSONArray, and that cast throws if it is something else.
            val listArray: JSONArray = if (obj is String) {
                //Is String
                if (obj.toString().contains("[")) {
                    //JsonArray
                    JSONArray(obj)
                } else {
                    //Is String
                    JSONArray("[\"$obj\"]")
                }
            } else {
                //Is JSONArray
                obj as JSONArray
            }
            // A fresh list is created whenever the key is present, even if no item is added to it
            // below.
            notifications = ArrayList()
            for (i in 0 until listArray.length()) {
                // An item is built only when lastAccess is known, because InboxNotification takes
                // it as an argument; without LAST_ACCESS in the JSON the list stays empty even
                // when items were sent.
                val notif = lastAccess?.let {
                    InboxNotification(
                        context,
                        listArray[i],
                        it
                    )
                }
                notif?.let {
                    notifications?.add(
                        it
                    )
                }
            }
        }
    }

    /**
     * Notification to move to the next page of the current notification
     * @param callback
     */
    fun getNextPage(context: Context, callback: InboxNextPageCallback?) {
        // A new Log is built on every call so it uses the context passed this time.
        log = Log(TAG, context)
        try {
            // The flag is set before any check so a second call made during the request is
            // ignored; every branch below that ends the request clears it again.
            if (!isRequestingPage) {
                isRequestingPage = true
                // Example: count 25 and pageSize 10 give totalPages 2.5. From page 1 the check 2 <
                // 2.5 passes and page 2 is requested; from page 2 the check 3 < 2.5 fails and
                // onFail reports that there are no more messages.
                if (page + 1 < totalPages) {
                    if (Validations.isValidFormatRequest(context)) {
                        if (Validations.isExternalIdFormat(context)) {
                            // The request asks for the following page with this page's pageSize
                            // plus the companion filters stored by the last getInbox call that set
                            // them.
                            val request = InboxPushRequest(context)
                            request.setPage(page + 1)
                            request.setPageSize(pageSize)

                            myDateFrom?.let {
                                request.setDateFrom(it)
                            }

                            myDateTo?.let {
                                request.setDateTo(it)
                            }

                            myStatusList?.let {
                                request.setAllStatus(it)
                            }

                            // Both the first attempt and the retry after token renewal merge the
                            // reply into this object in the same way.
                            InboxClient().getInbox(
                                request, object : InboxCallback(context) {
                                    override fun onError(error: Error) {
                                        // Only an unauthorized reply leads to token renewal; the
                                        // flag stays set until the renewal or its retry finishes.
                                        if (error.getErrorCode()?.errorId == ErrorCode.UNAUTHORIZED_SERVER_ERROR.getErrorId()) {
                                            generateAuthToken(context,
                                                object : InboxAuthenticationCallback(context) {
                                                    override fun onError(error: Error) {
                                                        // The flag is cleared on each failure path so a
                                                        // later getNextPage call is not ignored.
                                                        setRequestingPage(false)
                                                        callback?.onFail(error)
                                                    }

                                                    @Throws(UnsupportedEncodingException::class)
                                                    override fun onSuccess(token: String) {
                                                        PreferenceUtils.setAuthToken(context, token)
                                                        // The retry has its own callback rather than the
                                                        // caller's, so the reply is merged into this Inbox
                                                        // before the caller is told.
                                                        InboxClient().getInbox(request,
                                                            object : InboxCallback(context) {
                                                                override fun onError(error: Error) {
                                                                    setRequestingPage(false)
                                                                    callback?.onFail(error)
                                                                }

                                                                override fun onSuccess(inbox: Inbox) {
                                                                    try {
                                                                        // New items are added only when both lists exist; if
                                                                        // this inbox was built without a notifications list,
                                                                        // the new page's items are not kept here.
                                                                        if (inbox.notifications != null && notifications != null) {
                                                                            notifications!!.addAll(inbox.notifications!!)
                                                                        }
                                                                        // Counters are replaced with the new page's values,
                                                                        // so page now points at the page just loaded and the
                                                                        // next call asks for the one after it.
                                                                        lastAccess = inbox.lastAccess
                                                                        count = inbox.count
                                                                        page = inbox.page
                                                                        pageSize = inbox.pageSize
                                                                        totalPages = inbox.totalPages
                                                                        setRequestingPage(false)
                                                                        // The caller receives this same Inbox, now holding
                                                                        // the merged list, and separately only the
                                                                        // notifications of the page just loaded.
                                                                        callback?.onSuccess(
                                                                            this@Inbox,
                                                                            inbox.notifications
                                                                        )
                                                                    } catch (e: Exception) {
                                                                        callback?.onFail(ErrorUtils.inboxError(ErrorCode.INBOX_GENERAL_ERROR.getErrorId(),
                                                                            e.localizedMessage
                                                                        ))
                                                                    }
                                                                }
                                                            })
                                                    }
                                                })
                                        } else {
                                            // Non-authorization errors end the request here, so
                                            // the flag is cleared right after the caller is told.
                                            callback?.onFail(error)
                                            setRequestingPage(false)
                                        }
                                    }

                                    // First-attempt success follows the same merge steps as the
                                    // retry above.
                                    override fun onSuccess(inbox: Inbox) {
                                        try {
                                            if (inbox.notifications != null && notifications != null) {
                                                notifications!!.addAll(inbox.notifications!!)
                                            }
                                            lastAccess = inbox.lastAccess
                                            count = inbox.count
                                            page = inbox.page
                                            pageSize = inbox.pageSize
                                            totalPages = inbox.totalPages
                                            setRequestingPage(false)
                                            callback?.onSuccess(
                                                this@Inbox,
                                                inbox.notifications
                                            )
                                        } catch (e: Exception) {
                                            callback?.onFail(ErrorUtils.inboxError(ErrorCode.INBOX_GENERAL_ERROR.getErrorId(),
                                                e.localizedMessage
                                            ))
                                        }
                                    }
                                })
                        } else {
                            // Synchronous failures report through onFail and then clear the flag,
                            // since no request was sent.
                            callback?.onFail(ErrorUtils.inboxError(ErrorCode.INBOX_GET_ERROR.getErrorId(),
                                "External Id not registered"
                            ))
                            isRequestingPage = false
                        }
                    } else {
                        callback?.onFail(ErrorUtils.inboxError(ErrorCode.BAD_REQUEST_SERVER_ERROR.getErrorId(),
                            "AppKey or DeviceId are null or empty"
                        ))
                        isRequestingPage = false
                    }
                } else {
                    callback?.onFail(ErrorUtils.inboxError(ErrorCode.INBOX_GET_PAGE_ERROR.getErrorId(),
                        "There are no more messages on Inbox"
                    ))
                    isRequestingPage = false
                }
            } else {
                // While a request is running, further calls only log a warning and never reach the
                // callback.
                log?.w("Wait. Is Requesting new page")?.writeLog()
            }
        } catch (e: Exception) {
            // Any exception raised while building or sending the request ends up here, and the
            // flag is cleared so paging can be tried again.
            callback?.onFail(ErrorUtils.inboxError(ErrorCode.INBOX_GENERAL_ERROR.getErrorId(),
                e.localizedMessage
            ))
            isRequestingPage = false
        }
    }

    /**
     * Method to modify the status of a notification based on his sendingId
     * @param context current context
     * @param sendingId
     * @param status new status
     * @param callback
     */
    fun modifyStatusFromNotification(
        context: Context,
        sendingId: Int,
        status: InboxStatus,
        callback: InboxNotificationsCallback?
    ) {
        // Sends one status change for a single notification and returns the updated notification,
        // renewing the token once on an unauthorized reply.
        try {
            if (Validations.isValidFormatRequest(context)) {
                if (Validations.isExternalIdFormat(context)) {
                    val request = InboxPushRequest(context)
                    // The request carries one sendingId and the value that InboxStatus.getStatus()
                    // returns for the new status.
                    request.setSendingId(sendingId)
                    request.setStatus(status.getStatus())
                    // Failures on the first attempt pass through onError below, while the outer
                    // catch reports exceptions through onFail.
                    InboxClient().putInboxPushWithSendingId(
                        request, object : InboxNotificationsCallback(context) {
                            override fun onError(error: Error) {
                                if (error.getErrorCode()?.errorId == ErrorCode.UNAUTHORIZED_SERVER_ERROR.getErrorId()) {
                                    generateAuthToken(context,
                                        object : InboxAuthenticationCallback(context) {
                                            override fun onError(error: Error) {
                                                callback?.onFail(error)
                                            }

                                            @Throws(JSONException::class)
                                            override fun onSuccess(token: String) {
                                                PreferenceUtils.setAuthToken(context, token)
                                                InboxClient().putInboxPushWithSendingId(request,
                                                    object : InboxNotificationsCallback(context) {
                                                        override fun onError(error: Error) {
                                                            callback?.onFail(error)
                                                        }

                                                        override fun onSuccess(notification: InboxNotification?) {
                                                            try {
                                                                // A notification sent before this inbox's lastAccess
                                                                // is marked read locally before it is handed back.
                                                                // String compareTo is used, so this matches time
                                                                // order only when both values share one fixed-width
                                                                // format. Nothing changes when the notification, its
                                                                // sentAt or lastAccess is null.
                                                                if (notification != null && notification.getSentAt() != null && lastAccess != null) {
                                                                    if (notification.getSentAt()!!
                                                                            .compareTo(lastAccess!!) < 0) {
                                                                        notification.setRead(true)
                                                                    }
                                                                }
                                                                callback?.onSuccess(
                                                                    notification
                                                                )
                                                            } catch (e: Exception) {
                                                                callback?.onFail(ErrorUtils.inboxError(ErrorCode.INBOX_GENERAL_ERROR.getErrorId(),
                                                                    e.localizedMessage
                                                                ))
                                                            }
                                                        }
                                                    })
                                            }
                                        })
                                } else {
                                    callback?.onFail(error)
                                }
                            }

                            // Same read marking as the retry path: a sentAt earlier than
                            // lastAccess sets the notification as read.
                            override fun onSuccess(notification: InboxNotification?) {
                                try {
                                    if (notification != null && notification.getSentAt() != null && lastAccess != null) {
                                        if (notification.getSentAt()!!
                                                .compareTo(lastAccess!!) < 0
                                        ) {
                                            notification.setRead(true)
                                        }
                                    }
                                    callback?.onSuccess(
                                        notification
                                    )
                                } catch (e: Exception) {
                                    callback?.onFail(ErrorUtils.inboxError(ErrorCode.INBOX_GENERAL_ERROR.getErrorId(),
                                        e.localizedMessage
                                    ))
                                }
                            }
                        })
                } else {
                    callback?.onFail(ErrorUtils.inboxError(ErrorCode.INBOX_GET_ERROR.getErrorId(),
                        "External Id not registered"
                    ))
                }
            } else {
                callback?.onFail(ErrorUtils.inboxError(ErrorCode.BAD_REQUEST_SERVER_ERROR.getErrorId(),
                    "AppKey or DeviceId are null or empty"
                ))
            }
        } catch (e: Exception) {
            callback?.onFail(ErrorUtils.inboxError(ErrorCode.INBOX_GENERAL_ERROR.getErrorId(),
                e.localizedMessage
            ))
        }
    }

    /**
     * Method to return the information of a notification based on his sendingId
     * @param context current context
     * @param sendingId
     * @param callback
     */
    fun getInfoFromNotification(
        context: Context,
        sendingId: Int,
        callback: InboxNotificationsCallback?
    ) {
        // Fetches one notification by sendingId with the same validation and single token-renewal
        // retry as modifyStatusFromNotification, but sends no status.
        try {
            if (Validations.isValidFormatRequest(context)) {
                if (Validations.isExternalIdFormat(context)) {
                    val request = InboxPushRequest(context)
                    request.setSendingId(sendingId)
                    // The reply goes through the same read marking against lastAccess before it
                    // reaches the caller.
                    InboxClient().getInboxPushWithSendingId(request, object : InboxNotificationsCallback(context) {
                        override fun onError(error: Error) {
                            if (error.getErrorCode()?.errorId == ErrorCode.UNAUTHORIZED_SERVER_ERROR.getErrorId()) {
                                generateAuthToken(context, object : InboxAuthenticationCallback(context) {
                                    override fun onError(error: Error) {
                                        callback?.onFail(error)
                                    }

                                    override fun onSuccess(token: String) {
                                        PreferenceUtils.setAuthToken(context, token)
                                        InboxClient().getInboxPushWithSendingId(request,
                                            object : InboxNotificationsCallback(context) {
                                                override fun onError(error: Error) {
                                                    callback?.onFail(error)
                                                }

                                                override fun onSuccess(notification: InboxNotification?) {
                                                    try {
                                                        if (notification != null && notification.getSentAt() != null && lastAccess != null) {
                                                            if (notification.getSentAt()!!
                                                                    .compareTo(lastAccess!!) < 0) {
                                                                notification.setRead(true)
                                                            }
                                                        }
                                                        callback?.onSuccess(
                                                            notification
                                                        )
                                                    } catch (e: Exception) {
                                                        callback?.onFail(ErrorUtils.inboxError(ErrorCode.INBOX_GENERAL_ERROR.getErrorId(),
                                                            e.localizedMessage
                                                        ))
                                                    }
                                                }
                                            })
                                    }
                                })
                            } else {
                                callback?.onFail(error)
                            }
                        }

                        override fun onSuccess(notification: InboxNotification?) {
                            try {
                                // The comparison needs both sentAt and lastAccess; a missing
                                // lastAccess leaves the read state as the server sent it.
                                if (notification != null && notification.getSentAt() != null && lastAccess != null) {
                                    if (notification.getSentAt()!!
                                            .compareTo(lastAccess!!) < 0
                                    ) {
                                        notification.setRead(true)
                                    }
                                }
                                callback?.onSuccess(
                                    notification
                                )
                            } catch (e: Exception) {
                                callback?.onFail(ErrorUtils.inboxError(ErrorCode.INBOX_GENERAL_ERROR.getErrorId(),
                                    e.localizedMessage
                                ))
                            }
                        }
                    })
                } else {
                    callback?.onFail(ErrorUtils.inboxError(ErrorCode.INBOX_GET_ERROR.getErrorId(),
                        "External Id not registered"
                    ))
                }
            } else {
                callback?.onFail(ErrorUtils.inboxError(ErrorCode.BAD_REQUEST_SERVER_ERROR.getErrorId(),
                    "AppKey or DeviceId are null or empty"
                ))
            }
        } catch (e: Exception) {
            callback?.onFail(ErrorUtils.inboxError(ErrorCode.INBOX_GENERAL_ERROR.getErrorId(),
                e.localizedMessage
            ))
        }
    }

    /**
     * method to change the status of massive notifications
     * @param arrayListSendingIds
     * @param status new status
     * @param callback
     */
    fun massiveEditNotifications(
        context: Context,
        arrayListSendingIds: ArrayList<Int>,
        status: InboxStatus,
        callback: InboxBaseCallback?
    ) {
        // Applies one status to a list of notifications in a single request and reports only
        // success or failure, with no data returned.
        try {
            if (Validations.isValidFormatRequest(context)) {
                if (Validations.isExternalIdFormat(context)) {
                    val request = InboxPushRequest(context)
                    // The whole list goes into one request; an empty list is still sent as is.
                    request.setSendingIds(arrayListSendingIds)
                    request.setStatus(status.getStatus())
                    // Uses a plain BaseCallback, whose failures arrive in onFail rather than
                    // onError; the JSON body of a success is ignored and the caller only gets
                    // onSuccess().
                    InboxClient().putInboxPush(request, object : BaseCallback() {
                        override fun onFail(error: Error) {
                            if (error.getErrorCode()?.errorId == ErrorCode.UNAUTHORIZED_SERVER_ERROR.getErrorId()) {
                                generateAuthToken(context, object : InboxAuthenticationCallback(context) {
                                    override fun onError(error: Error) {
                                        callback?.onFail(error)
                                    }

                                    override fun onSuccess(token: String) {
                                        PreferenceUtils.setAuthToken(context, token)
                                        // The retry after token renewal uses a second plain
                                        // callback that forwards failure and success without
                                        // another renewal.
                                        InboxClient().putInboxPush(request,
                                            object : BaseCallback() {
                                                override fun onFail(error: Error) {
                                                    callback?.onFail(error)
                                                }

                                                override fun onSuccess(json: JSONObject?) {
                                                    callback?.onSuccess()
                                                }
                                            })
                                    }
                                })
                            } else {
                                callback?.onFail(error)
                            }
                        }

                        override fun onSuccess(json: JSONObject?) {
                            callback?.onSuccess()
                        }
                    })
                } else {
                    callback?.onFail(ErrorUtils.inboxError(ErrorCode.INBOX_GET_ERROR.getErrorId(),
                        "External Id not registered"
                    ))
                }
            } else {
                callback?.onFail(ErrorUtils.inboxError(ErrorCode.BAD_REQUEST_SERVER_ERROR.getErrorId(),
                    "AppKey or DeviceId are null or empty"
                ))
            }
        } catch (e: Exception) {
            // Exceptions during request building or sending reach the caller through onFail with
            // INBOX_GENERAL_ERROR.
            callback?.onFail(ErrorUtils.inboxError(ErrorCode.INBOX_GENERAL_ERROR.getErrorId(),
                e.localizedMessage
            ))
        }
    }

    /**
     * Lets the nested anonymous callbacks in getNextPage clear the paging guard; because it is
     * public, outside code can set or reset the guard as well.
     */
    fun setRequestingPage(isRequesting : Boolean){
        isRequestingPage = isRequesting
    }
}
