/*
 * Turns Bluetooth ACL connect and disconnect broadcasts into calls to the context's
 * onBluetoothDeviceConnected and onBluetoothDeviceDisconnected handlers, passing the device name.
 * It also offers a blocking check of whether a device with one of the given names is connected
 * over A2DP. That check runs only if the adapter is enabled, the headset profile reports connected
 * and the name list is non-empty. It then opens an A2DP profile proxy and waits on a latch until
 * the proxy's callback has compared the connected device names.
 */
package com.zalneren.callsautoresponder.callreceiver

import android.annotation.SuppressLint
import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import logging.DebugLog
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

class BluetoothBroadcastReceiver : BroadcastReceiver() {

    @SuppressLint("MissingPermission")
    override fun onReceive(context: Context?, intent: Intent?) {
        // An intent with a null or empty action is ignored, and so is a null context. Actions
        // other than the two ACL ones are only logged.
        if (intent?.action?.isNotEmpty() == true) {
            val bLActon = intent.action
            context?.let { c ->
                val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                DebugLog.d(TAG, "onReceive BluetoothBroadcast action=$bLActon DEVICE name ${device?.name}")
                when (bLActon) {
                    BluetoothDevice.ACTION_ACL_CONNECTED -> {
                        c.onBluetoothDeviceConnected(device?.name)
                    }
                    BluetoothDevice.ACTION_ACL_DISCONNECTED -> {
                        c.onBluetoothDeviceDisconnected(device?.name)
                    }
                }
            }
        }
    }

    companion object {
        private const val TAG = "BluetoothBroadcastReceiver"

        @SuppressLint("MissingPermission")
        fun isTargetDeviceConnected(context: Context, ss: Array<String>?): Boolean{
            val btAdapter = BluetoothAdapter.getDefaultAdapter()
            if (btAdapter != null && btAdapter.isEnabled) {
                if (btAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED) {
                    if (ss?.isNotEmpty() == true) {
                        return isDeviceConnectedSync(context, ss)
                    }
                }
            }
            return false
        }

        // Blocks until the A2DP proxy reports whether one of the given device names is connected
        private fun isDeviceConnectedSync(context: Context, ss: Array<String>): Boolean {
            // The latch is counted down once, either after the A2DP check finishes or when the
            // service disconnects, which releases the await below.
            val latch = CountDownLatch(1)
            // The BooleanRef lets the listener set a result that is read after the await. It stays
            // false unless a name matches.
            val ref = Ref.BooleanRef()
            val adapter = BluetoothAdapter.getDefaultAdapter()
            adapter.getProfileProxy(context, object : BluetoothProfile.ServiceListener {
                @SuppressLint("MissingPermission")
                override fun onServiceConnected(profile: Int, proxy: BluetoothProfile) {
                    if (profile == BluetoothProfile.A2DP) {
                        val a2dp = proxy as BluetoothA2dp
                        val devices = a2dp.connectedDevices;
                        if (devices.size != 0) {
                            val iterator: Iterator<BluetoothDevice> = devices.iterator()
                            while (iterator.hasNext()) {
                                val device: BluetoothDevice = iterator.next()
                                DebugLog.d(TAG, "DEVICE " + device.name + " CONNECTED")
                                // Matching is on the exact device name. The loop goes on after a
                                // match, so every connected device is logged.
                                if (ss.contains(device.name)) {
                                    ref.element = true
                                    DebugLog.d(TAG, "DEVICE CONNECTED")
                                }
                            }
                        }
                        if (!ref.element) {
                            DebugLog.d(TAG, "DEVICE NOT CONNECTED")
                        }
                        // The proxy is closed before the count-down, so it is released before the
                        // caller resumes.
                        adapter.closeProfileProxy(BluetoothProfile.A2DP, a2dp)
                        latch.countDown();
                    }
                }
                override fun onServiceDisconnected(profile: Int) {
                    // A service disconnect releases the waiting thread with the result left as it
                    // was, normally false.
                    latch.countDown()
                }
            }, BluetoothProfile.A2DP)
            try {
                latch.await()
            } catch (e: InterruptedException) {
                // After an interrupt, the current value of ref is returned anyway.
                DebugLog.e(TAG, "sendGetByteArrayRequestSynchrony InterruptedException: ${e.message}")
            }
            return ref.element
        }

    }
}
