/*
 * Lets the user choose a Bluetooth printer: it asks for Bluetooth permission, turns on the
 * adapter, scans for devices and lists them, bonds with the one the user taps, then reports that
 * choice to the presenter. Once the view is ready, the permission result leads to initBluetooth
 * and startDiscovery. The receiver is registered in onStart and unregistered in onStop, and it
 * sends each broadcast to one of the BluetoothCallback methods. onDeviceFound appends to devices
 * and to the adapter together, so a row position is also an index into devices. A tap goes through
 * connectDevice, onDeviceBonded and markDeviceConnected to the presenter, and the presenter's
 * reply arrives in onDataResult. The state these steps share is selectedDevice, selectedIndex and
 * savedAddress.
 */
package com.kotlin.settingcenter.ui.setting.print

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.kotlin.base.ext.setVisibleOrGone
import com.kotlin.base.ext.showFragmentToast
import com.kotlin.base.permissions.Permission
import com.kotlin.base.utils.AppPrefsUtils
import com.kotlin.base.utils.LogUtils
import com.kotlin.base.utils.ToastUtils
import com.kotlin.base.utils.print.PrintCacheUtils
import com.kotlin.base.utils.print.PrinterManager
import com.kotlin.base.utils.print.bt.BluetoothCallback
import com.kotlin.base.utils.print.bt.BluetoothUtils
import com.kotlin.base.widgets.itemview.CommonTextItemView
import com.kotlin.settingcenter.R
import com.kotlin.settingcenter.adapter.PrintListAdapter
import com.kotlin.altaria.data.protocol.print.PrintDeviceInfo
import com.kotlin.altaria.injection.component.SettingComponent

class BuleToothPrintSettingFragment : BasePrintSettingFragment(),View.OnClickListener,BluetoothCallback {
    /**
     * Address of the printer already known to be connected, loaded from the print cache or set
     * when a printer is marked connected; taps and found devices are compared against it.
     */
    var savedAddress: String? = null
    private var bluetoothAdapter: BluetoothAdapter? = null
    private var selectedDevice: BluetoothDevice? = null
    private lateinit var deviceListView: RecyclerView
    private lateinit var progressBar: ProgressBar
    private lateinit var deviceItemView: CommonTextItemView
    var adapter: PrintListAdapter? = null
    /**
     * Row of the connected printer in the adapter, or -1 when no row is connected.
     */
    var selectedIndex = -1
    /**
     * Holds found devices in the same order as the adapter rows, so a click position indexes both.
     */
    private val devices = ArrayList<BluetoothDevice>()
    /**
     * Sends each Bluetooth broadcast to its callback; it only gets broadcasts between onStart and
     * onStop.
     */
    private var bluetoothReceiver: BroadcastReceiver? = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            when (action) {
                BluetoothAdapter.ACTION_STATE_CHANGED -> onAdapterStateChanged(intent)
                BluetoothAdapter.ACTION_DISCOVERY_STARTED -> onDiscoveryStarted(intent)
                BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> onDiscoveryFinished(intent)
                BluetoothDevice.ACTION_FOUND -> onDeviceFound(intent)
                BluetoothDevice.ACTION_BOND_STATE_CHANGED -> onBondStateChanged(intent)
                BluetoothDevice.ACTION_PAIRING_REQUEST -> onPairingRequest(intent)
            }

        }
    }
    /**
     * Runs the same setup whatever the result; below Android 12, hasBluetoothPermission does not
     * block startDiscovery.
     */
    private fun onLegacyPermissionResult(granted: Boolean){
        initBluetooth()
        startDiscovery()
    }
    private fun onBluetoothPermissionResult(granted: Boolean){
        if (granted) {
            initBluetooth()
            startDiscovery()
        } else {
            ToastUtils.showResource(R.string.need_bluetooth_permission)
        }
    }

    private fun requestEnableBluetooth() {
        val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        enableBtIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300)
        context?.startActivity(enableBtIntent)
    }

    /**
     * Returns without a message when permission is missing or the adapter is off;
     * onAdapterStateChanged starts discovery again once the adapter turns on.
     */
    private fun startDiscovery() {
        if (!hasBluetoothPermission() || !BluetoothUtils.isEnabled(bluetoothAdapter)) {
            return
        }
        BluetoothUtils.startDiscovery(bluetoothAdapter)
    }

    /**
     * Example: a selected device whose name is null shows its address; with no selected device,
     * the cached printerName passed by initBluetooth is shown.
     */
    private fun updateConnectionState(connected: Boolean, printerName: String? = null) {
        val device = selectedDevice
        // A selected device overrides the given name: its name, or its address when it has none
        val name = if (device != null) {
            if (device.name == null) device.address else device.name
        } else {
            printerName
        }

        if (!connected) {
            resetPrinterState()
            deviceItemView.getRightEditView()?.setText("未连接")
            return
        }

        deviceItemView.getRightEditView()?.setText(name)
    }

    /**
     * The connected row gets select and every other row gets 2. Callers pass 0 while connecting, 1
     * once connected, and 2 on disconnect. With selectedIndex at -1, every row becomes 2.
     */
    private fun updateSelection(select: Int) {
        adapter?.let {
            val count = it.getItemCount()
            for (index in 0 until count) {
                if (index == selectedIndex) {
                    it.getItem(selectedIndex)?.isSelect = select;
                } else {
                    it.getItem(index)?.isSelect = 2
                }
            }
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * Finds the adapter row by address; if several rows match, the last one wins. With no match,
     * nothing changes and the presenter is not called.
     */
    private fun markDeviceConnected(bluetoothDevice: BluetoothDevice) {
        val printers: List<PrintDeviceInfo?>? = adapter?.getData()
        var target: PrintDeviceInfo? = null
        if (printers != null) {
            for (index in printers.indices) {
                val printer = printers[index]
                if (bluetoothDevice.address == printer?.addr) {
                    selectedIndex = index
                    target = printer
                }
            }
        }
        if (target != null) {
            val printerName = target.deviceName
            if (!printerName.isNullOrEmpty()) {
                AppPrefsUtils.putString("bluetooth_print_name", printerName)
            }
            savedAddress = target.addr;
            updateConnectionState(true)
            updateSelection(1)
            // The path must equal the one checked in onDataResult, or the success toast and
            // setPrinter never run.
            mPresenter.selectPrintSetting("/web/print-srv/v0/print/drive-select",buildSelectRequest(target))
        }
    }


    /**
     * Does nothing if the adapter is null or off, or if the address is malformed. Discovery is
     * cancelled before bonding starts.
     */
    private fun connectDevice(address:String){
        try {
            if (bluetoothAdapter != null && bluetoothAdapter?.isEnabled ?:false) {
                if (BluetoothAdapter.checkBluetoothAddress(address)) {
                    selectedDevice = bluetoothAdapter?.getRemoteDevice(address)
                    BluetoothUtils.cancelDiscovery(bluetoothAdapter)
                    val bluetoothDevice = selectedDevice
                    // A device that is already bonded is marked connected at once; any other
                    // device is only asked to bond, and it is finished in onBondStateChanged.
                    if (bluetoothDevice != null && bluetoothDevice.bondState == BluetoothDevice.BOND_BONDED) {
                        onDeviceBonded(bluetoothDevice)
                    } else {
                        // createBond is called by reflection; its outcome comes later as
                        // ACTION_BOND_STATE_CHANGED.
                        BluetoothDevice::class.java.getMethod("createBond").invoke(selectedDevice)
                    }
                    // Runs right after bonding is requested as well, whether or not the bond has
                    // finished.
                    PrinterManager.getInstance(requireContext()).connect()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure clears the cached address and name, so initBluetooth will not show this
            // printer as connected later.
            PrintCacheUtils.saveAddress(requireContext(), "")
            PrintCacheUtils.saveName(requireContext(), "")
            this@BuleToothPrintSettingFragment.showFragmentToast("蓝牙绑定失败,请重试")
        }
    }
    /** Nothing is connected any more: no row stands for the connected printer. */
    private fun resetPrinterState() {
        selectedIndex = -1
    }

    /**
     * Marks the row before caching, so the cache is written even when no adapter row matches the
     * device.
     */
    private fun onDeviceBonded(bluetoothDevice: BluetoothDevice) {
        markDeviceConnected(bluetoothDevice)
        PrintCacheUtils.saveAddress(requireContext(), bluetoothDevice.address)
        PrintCacheUtils.saveName(requireContext(), bluetoothDevice.name)
    }

    /**
     * selectedDevice is cleared first, and updateConnectionState resets selectedIndex to -1. As a
     * result, updateSelection(2) turns every row to 2.
     */
    private fun onDisconnected() {
        selectedDevice = null
        updateConnectionState(false)
        this.showFragmentToast("连接断开")
        updateSelection(2)
    }

    /**
     * Only Android 12 (S) and later need the runtime BLUETOOTH permission here.
     */
    private fun hasBluetoothPermission(): Boolean {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
            Permission.hasPermission(activity, Permission.PermissionEnum.BLUETOOTH)
    }

    private fun initBluetooth() {
        // With no Bluetooth hardware the adapter stays null; later calls then work on a null
        // adapter.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (bluetoothAdapter == null) {
            this.showFragmentToast("手机不支持蓝牙设备")
            return
        }
        val adapter = bluetoothAdapter
        if (!BluetoothUtils.isEnabled(adapter)) {
            // Only asks the system to turn Bluetooth on; the code goes on at once without waiting
            // for the user's answer.
            requestEnableBluetooth()
        }
        // Only when the cache matches this adapter is the cached printer shown as connected,
        // without bonding again.
        if (!PrintCacheUtils.isAdapterCached(requireContext(), bluetoothAdapter)) return
        savedAddress = PrintCacheUtils.getCachedAddress(requireContext())
        updateConnectionState(true, PrintCacheUtils.getCachedName(requireContext()))
    }
    private fun initRecyclerView() {
        deviceListView.layoutManager = LinearLayoutManager(context)
        adapter = PrintListAdapter()
        adapter?.setOnItemClickListener { adapter, view, position ->
            val btAdapter = bluetoothAdapter
            if (btAdapter != null && !btAdapter.isEnabled()) {
                requestEnableBluetooth()
                return@setOnItemClickListener
            }
            selectedIndex = position
            // Relies on devices and the adapter rows being filled together in onDeviceFound.
            val address = devices.get(position).getAddress()
            // Tapping the printer already saved skips bonding and marks it connected at once.
            if (savedAddress == address) {
                selectedDevice = devices[position]
                onDeviceBonded(devices[position])
            } else {
                // Runs before connectDevice, so an already bonded device can still be marked as
                // connected by it.
                updateSelection(0)
                connectDevice(address)
            }
        }
        // Load animation and preload settings for the adapter.
        adapter?.openLoadAnimation(1);
        adapter?.setPreLoadNumber(1);
        deviceListView.adapter = adapter
    }
    override fun initViews(view: View) {
        deviceItemView = view.findViewById(R.id.crt_device)
        progressBar = view.findViewById(R.id.prgrs)
        deviceListView = view.findViewById(R.id.device_list)
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        super.onViewReady(savedInstanceState)
        initRecyclerView()
        // Android 12 (S) brought the separate Bluetooth runtime permission, so there are two
        // request paths.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            requestBluetoothPermission {
                onBluetoothPermissionResult(it)
            }
        } else {
            requestLegacyPermission {
                onLegacyPermissionResult(it)
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.SalesSetting -> {

            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Registered before discovery starts, so the DISCOVERY_STARTED and ACTION_FOUND broadcasts
        // are received.
        BluetoothUtils.registerReceiver(bluetoothReceiver,activity)
        startDiscovery()
    }

    override fun onStop() {
        super.onStop()
        LogUtils.log("BaseFragment", "onStop")
        BluetoothUtils.unregisterReceiver(bluetoothReceiver,activity)
        // Cancels any discovery still running, since the receiver that updates the list is gone.
        BluetoothUtils.cancelDiscovery(bluetoothAdapter)
    }
    /**
     * Reads the adapter's current state rather than the intent: an adapter that turns off is
     * switched back on, and one that turns on starts discovery.
     */
    override fun onAdapterStateChanged(intent: Intent?) {
        if (bluetoothAdapter?.state == BluetoothAdapter.STATE_OFF) {
            bluetoothAdapter?.enable()
        }
        if (bluetoothAdapter?.state == BluetoothAdapter.STATE_ON) {
            startDiscovery()
        }
    }

    /**
     * The progress bar is shown only while discovery runs.
     */
    override fun onDiscoveryStarted(intent: Intent?) {
        progressBar.setVisibleOrGone(true);
    }

    override fun onDiscoveryFinished(intent: Intent?) {
        progressBar.setVisibleOrGone(false);
    }

    override fun onDeviceFound(intent: Intent?) {
        val device = intent?.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
        if (device != null) {
            // Devices already listed are skipped, so a new discovery (for example after a failed
            // bond) adds no duplicate rows.
            if (!devices.contains(device)) {
                val printerInfo = PrintDeviceInfo()
                printerInfo.type = 1
                printerInfo.deviceName = device.name
                printerInfo.addr = device.address
                // A found device is preselected if it equals selectedDevice by name and address,
                // or if its address equals a non-empty savedAddress.
                if (selectedDevice !=null&&printerInfo.deviceName.equals(selectedDevice?.name)&&
                    printerInfo.addr.equals(selectedDevice?.address)) {
                    printerInfo.isSelect = 1;
                }
                if (savedAddress!=null&&savedAddress!!.isNotEmpty()&&printerInfo.addr.equals(savedAddress)) {
                    printerInfo.isSelect = 1;
                }
                // Both lists are appended together to keep row positions aligned with devices.
                devices.add(device)
                adapter?.addData(printerInfo)
            }
        }
    }

    override fun onBondStateChanged(intent: Intent?) {
        val bluetoothDevice = intent?.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
        val bondState = bluetoothDevice?.bondState
        // The bonding state is not acted on.
        if (bondState != null && bondState == BluetoothDevice.BOND_BONDING) {
        }
        if (bondState != null && bondState == BluetoothDevice.BOND_BONDED) {
            // Only the device the user chose counts; bonds finishing for other devices are
            // ignored.
            if (bluetoothDevice != null && bluetoothDevice.address == selectedDevice?.address) {
                onDeviceBonded(bluetoothDevice)
            }
        }
        // BOND_NONE starts scanning again and asks the user to pair once more.
        if (bondState != null && bondState == BluetoothDevice.BOND_NONE) {
            startDiscovery()
            ToastUtils.showMessage("蓝牙配对失败，请重新配对")
        }
    }
     override fun onPairingRequest(intent: Intent?) {

     }

    /**
     * Only the drive-select reply is handled; it saves the name now shown in deviceItemView as the
     * printer.
     */
    override fun <T> onDataResult(path: String, result: T) {
        if (path == "/web/print-srv/v0/print/drive-select") {
            this@BuleToothPrintSettingFragment.showFragmentToast("选择成功")
            setPrinter( deviceItemView.getRightValueText())
        }
    }

    override fun getLayoutId() = R.layout.fragment_bt_print_setting

    override fun injectSettingComponent(mSettingComponent: SettingComponent) {
        // Injects the presenter that markDeviceConnected calls.
        mSettingComponent.injectBuleToothPrintSettingFragment(this)
    }
}
