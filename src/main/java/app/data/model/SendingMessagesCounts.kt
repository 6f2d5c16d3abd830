/*
 * Holds one run's per-channel send counts for a profile, together with the profile name and the
 * start and end sending times. Each field is set once in one of the two constructors and read back
 * through a getter. Only complete can change afterwards, through setComplete. The shorter
 * constructor starts complete as false, while the longer one takes it as its last argument. equals
 * and hashCode both include complete, so calling setComplete changes equality and the hash, and an
 * instance used as a HashMap key or held in a HashSet will not be found again afterwards.
 */
package app.data.model

class SendingMessagesCounts {
    private val id: Int
    private val profileId: Int
    private val runId: Int
    private val profileName: String
    /**
     * Stored and returned exactly as passed in. The unit and the reference point come from whoever
     * builds the object.
     */
    private val startSendingTime: Long
    private val endSendingTime: Long
    private val callsCount: Int
    private val smsCount: Int
    private val whatsCount: Int
    private val whatsBusinessCount: Int
    private val facebookCount: Int
    private val googleVoiceCount: Int
    private val hangoutsCount: Int
    private val instagramCount: Int
    private val telegramCount: Int
    private val linkedInCount: Int
    private val viberCount: Int
    private val skypeCount: Int
    private val lineCount: Int
    private val kakaoTalkCount: Int
    private val signalCount: Int
    private val msTeamsCount: Int
    private val discordCount: Int
    /**
     * The only var. Every other field is a val fixed by the constructor.
     */
    private var complete: Boolean

    /**
     * The parameter list ends signalCount, discordCount, msTeamsCount, while the fields declare
     * msTeamsCount before discordCount. Positional callers must follow the parameter order, or the
     * two counts are swapped.
     */
    constructor(
        id: Int,
        profileId: Int,
        runId: Int,
        profileName: String,
        startSendingTime: Long,
        endSendingTime: Long,
        callsCount: Int,
        smsCount: Int,
        whatsCount: Int,
        whatsBusinessCount: Int,
        facebookCount: Int,
        googleVoiceCount: Int,
        hangoutsCount: Int,
        instagramCount: Int,
        telegramCount: Int,
        linkedInCount: Int,
        viberCount: Int,
        skypeCount: Int,
        lineCount: Int,
        kakaoTalkCount: Int,
        signalCount: Int,
        discordCount: Int,
        msTeamsCount: Int
    ) {
        this.id = id
        this.profileId = profileId
        this.runId = runId
        this.profileName = profileName
        this.startSendingTime = startSendingTime
        this.endSendingTime = endSendingTime
        this.callsCount = callsCount
        this.smsCount = smsCount
        this.whatsCount = whatsCount
        this.whatsBusinessCount = whatsBusinessCount
        this.facebookCount = facebookCount
        this.googleVoiceCount = googleVoiceCount
        this.hangoutsCount = hangoutsCount
        this.instagramCount = instagramCount
        this.telegramCount = telegramCount
        this.linkedInCount = linkedInCount
        this.viberCount = viberCount
        this.skypeCount = skypeCount
        this.lineCount = lineCount
        this.kakaoTalkCount = kakaoTalkCount
        this.signalCount = signalCount
        this.discordCount = discordCount
        this.msTeamsCount = msTeamsCount
        // An instance built this way counts as incomplete until setComplete(true) is called.
        complete = false
    }

    /**
     * Same argument order as the first constructor, with complete added at the end for callers
     * that already know the completion state.
     */
    constructor(
        id: Int,
        profileId: Int,
        runId: Int,
        profileName: String,
        startSendingTime: Long,
        endSendingTime: Long,
        callsCount: Int,
        smsCount: Int,
        whatsCount: Int,
        whatsBusinessCount: Int,
        facebookCount: Int,
        googleVoiceCount: Int,
        hangoutsCount: Int,
        instagramCount: Int,
        telegramCount: Int,
        linkedInCount: Int,
        viberCount: Int,
        skypeCount: Int,
        lineCount: Int,
        kakaoTalkCount: Int,
        signalCount: Int,
        discordCount: Int,
        msTeamsCount: Int,
        complete: Boolean
    ) {
        this.id = id
        this.profileId = profileId
        this.runId = runId
        this.profileName = profileName
        this.startSendingTime = startSendingTime
        this.endSendingTime = endSendingTime
        this.callsCount = callsCount
        this.smsCount = smsCount
        this.whatsCount = whatsCount
        this.whatsBusinessCount = whatsBusinessCount
        this.facebookCount = facebookCount
        this.googleVoiceCount = googleVoiceCount
        this.hangoutsCount = hangoutsCount
        this.instagramCount = instagramCount
        this.telegramCount = telegramCount
        this.linkedInCount = linkedInCount
        this.viberCount = viberCount
        this.skypeCount = skypeCount
        this.lineCount = lineCount
        this.kakaoTalkCount = kakaoTalkCount
        this.signalCount = signalCount
        this.discordCount = discordCount
        this.msTeamsCount = msTeamsCount
        this.complete = complete
    }

    fun getId(): Int {
        return id
    }

    fun getProfileId(): Int {
        return profileId
    }

    fun getRunId(): Int {
        return runId
    }

    fun getProfileName(): String {
        return profileName
    }

    fun getStartSendingTime(): Long {
        return startSendingTime
    }

    fun getEndSendingTime(): Long {
        return endSendingTime
    }

    fun getCallsCount(): Int {
        return callsCount
    }

    fun getSmsCount(): Int {
        return smsCount
    }

    fun getWhatsCount(): Int {
        return whatsCount
    }

    fun getWhatsBusinessCount(): Int {
        return whatsBusinessCount
    }

    fun getFacebookCount(): Int {
        return facebookCount
    }

    fun getGoogleVoiceCount(): Int {
        return googleVoiceCount
    }

    fun getHangoutsCount(): Int {
        return hangoutsCount
    }

    fun getInstagramCount(): Int {
        return instagramCount
    }

    fun getTelegramCount(): Int {
        return telegramCount
    }

    fun getLinkedInCount(): Int {
        return linkedInCount
    }

    fun getViberCount(): Int {
        return viberCount
    }

    fun getSkypeCount(): Int {
        return skypeCount
    }

    fun getLineCount(): Int {
        return lineCount
    }

    fun getKakaoTalkCount(): Int {
        return kakaoTalkCount
    }

    fun getSignalCount(): Int {
        return signalCount
    }

    fun getMsTeamsCount(): Int {
        return msTeamsCount
    }

    fun getDiscordCount(): Int {
        return discordCount
    }

    /**
     * Reflects the constructor value or the latest setComplete call, whichever came last.
     */
    fun isComplete(): Boolean {
        return complete
    }

    /**
     * Changes the only mutable field, which also changes the results of equals and hashCode for
     * this instance.
     */
    fun setComplete(complete: Boolean) {
        this.complete = complete
    }

    /**
     * Lists the fields in declaration order, except that discordCount is printed before
     * msTeamsCount. complete is not printed, so two objects with identical text can still be
     * unequal.
     */
    override fun toString(): String {
        return "SendingMessagesCounts[" +
                "id:" + id + " profileId:" + profileId + " runId:" + runId + " profileName:" + profileName +
                " startSendingTime:" + startSendingTime + " endSendingTime:" + endSendingTime +
                " callsCount:" + callsCount + " smsCount:" + smsCount + " whatsCount:" + whatsCount +
                " whatsBusinessCount:" + whatsBusinessCount + " facebookCount:" + facebookCount +
                " googleVoiceCount:" + googleVoiceCount + " hangoutsCount:" + hangoutsCount +
                " instagramCount:" + instagramCount + " telegramCount:" + telegramCount +
                " linkedInCount:" + linkedInCount + " viberCount:" + viberCount +
                " skypeCount:" + skypeCount + " lineCount:" + lineCount + " kakaoTalkCount:" + kakaoTalkCount + " signalCount:" + signalCount +
                " discordCount:" + discordCount + " msTeamsCount:" + msTeamsCount +
                "]"
    }

    /**
     * Compares all twenty-four fields, including profileName by content and the complete flag. The
     * first difference found returns false.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SendingMessagesCounts) return false

        val that = other

        if (id != that.id) return false
        if (profileId != that.profileId) return false
        if (runId != that.runId) return false
        if (profileName != that.profileName) return false
        if (startSendingTime != that.startSendingTime) return false
        if (endSendingTime != that.endSendingTime) return false
        if (callsCount != that.callsCount) return false
        if (smsCount != that.smsCount) return false
        if (whatsCount != that.whatsCount) return false
        if (whatsBusinessCount != that.whatsBusinessCount) return false
        if (facebookCount != that.facebookCount) return false
        if (googleVoiceCount != that.googleVoiceCount) return false
        if (hangoutsCount != that.hangoutsCount) return false
        if (instagramCount != that.instagramCount) return false
        if (telegramCount != that.telegramCount) return false
        if (linkedInCount != that.linkedInCount) return false
        if (viberCount != that.viberCount) return false
        if (skypeCount != that.skypeCount) return false
        if (lineCount != that.lineCount) return false
        if (kakaoTalkCount != that.kakaoTalkCount) return false
        if (signalCount != that.signalCount) return false
        if (discordCount != that.discordCount) return false
        if (msTeamsCount != that.msTeamsCount) return false
        return if (complete != that.complete) false else true
    }

    /**
     * Combines the same fields as equals with a multiplier of 31, wrapping on Int overflow. The
     * Long times use Long.hashCode, the xor of their high and low 32 bits, and complete adds 1231
     * for true or 1237 for false. Example: id 2 and profileId 3 give 31*2 + 3 = 65 before runId is
     * folded in.
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + profileId
        result = 31 * result + runId
        result = 31 * result + profileName.hashCode()
        result = 31 * result + startSendingTime.hashCode()
        result = 31 * result + endSendingTime.hashCode()
        result = 31 * result + callsCount
        result = 31 * result + smsCount
        result = 31 * result + whatsCount
        result = 31 * result + whatsBusinessCount
        result = 31 * result + facebookCount
        result = 31 * result + googleVoiceCount
        result = 31 * result + hangoutsCount
        result = 31 * result + instagramCount
        result = 31 * result + telegramCount
        result = 31 * result + linkedInCount
        result = 31 * result + viberCount
        result = 31 * result + skypeCount
        result = 31 * result + lineCount
        result = 31 * result + kakaoTalkCount
        result = 31 * result + signalCount
        result = 31 * result + discordCount
        result = 31 * result + msTeamsCount
        result = 31 * result + complete.hashCode()
        return result
    }
}
