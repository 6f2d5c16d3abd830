package com.zalneren.callsautoresponder.callreceiver

import android.content.Context
import android.content.Intent
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import logging.Logger
import kotlin.concurrent.thread

/**
 * Bluetooth profiles (sender type 4) work while one of their devices is connected: the devices
 * are the comma-separated names in the profile's bluetooth_devices. A connect of such a device
 * starts the profile working, a disconnect stops the working profile (StatusHandler's
 * ACTION_START_WORKING / ACTION_STOP_WORKING). The profiles are read off the main thread.
 */
fun Context.onBluetoothDeviceConnected(deviceName: String?) =
    forBluetoothProfiles(deviceName) { context, profileId ->
        StatusHandlerUtils.startStatusService(true, context,
            Intent(context, StatusHandler::class.java)
                .setAction("com.zalneren.callsautoresponder.ACTION_START_WORKING")
                .putExtra("profile_id", profileId))
    }

fun Context.onBluetoothDeviceDisconnected(deviceName: String?) =
    forBluetoothProfiles(deviceName) { context, _ ->
        StatusHandlerUtils.startStatusService(true, context,
            Intent(context, StatusHandler::class.java)
                .setAction("com.zalneren.callsautoresponder.ACTION_STOP_WORKING")
                .putExtra("device_name", deviceName))
    }

private fun Context.forBluetoothProfiles(deviceName: String?, action: (Context, Int) -> Unit) {
    if (deviceName.isNullOrEmpty()) {
        return
    }
    val context = applicationContext
    thread(name = "BluetoothProfiles") {
        val profiles = CallsAutoresponderApplication.instance.profilesRepository.getProfilesByRunId(-1)
            .filter { profile ->
                profile.isActive() && profile.isSenderTypeFour() &&
                    profile.bluetoothDevices?.split(",")?.any { it.trim() == deviceName } == true
            }
        Logger.debug("BluetoothProfiles", "device $deviceName: bluetooth profiles ${profiles.map { it.rowId }}")
        profiles.forEach { action(context, it.rowId!!) }
    }
}
