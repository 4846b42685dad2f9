/*
 * Builds the about page's three categories (application, device, network) once, in the
 * constructor, in that order. Values come from AboutPageHelper and from the session data held by
 * managers. getCategories hands back that same list.
 */
package com.vallenex.itvfusion.tv.yourtv.settings.about;

import android.content.Context;

import com.vallenex.android.ManagerHolder;
import com.vallenex.itvfusion.tv.yourtv.R;

import java.util.ArrayList;
import java.util.List;

public class AboutPageCategoryBuilder {

    private Context context;
    private ManagerHolder managers;
    /**
     * Filled only by the constructor; getCategories returns this list itself, so a caller that
     * changes it changes the builder's list.
     */
    private List<AboutPageCategoryItem> categories = new ArrayList<>();

    public AboutPageCategoryBuilder(Context context, ManagerHolder managers) {
        this.context = context;
        this.managers = managers;
        initCategories();
    }

    public List<AboutPageCategoryItem> getCategories() {
        return categories;
    }

    private void initCategories(){
        //application category
        categories.add(getApplicationAboutCategory());
        //device category
        categories.add(getDeviceAboutCategory());
        //network category
        categories.add(getNetworkAboutCategory());
    }

    private AboutPageCategoryItem getApplicationAboutCategory(){
        String categoryName = context.getResources().getString(R.string.about_page_application);
        AboutPageCategoryItem applicationCategoryItem = new AboutPageCategoryItem.Builder()
                .setCategoryName(categoryName)
                .setContext(context)
                .addItem(context.getResources().getString(R.string.app_name)+ " " + context.getResources().getString(R.string.build), AboutPageHelper.getAppBuild())
                .addItem(R.string.player_version, AboutPageHelper.getAppPlayerVersion(context))
                .addItem(R.string.customer_id, managers.sessionData.getCustomerId())
                .addItem(R.string.account_id, managers.sessionData.getAccountId())
                .addItem(R.string.device_id, managers.sessionData.getDeviceId())
                .build();
        return applicationCategoryItem;
    }

    private AboutPageCategoryItem getDeviceAboutCategory(){
        String categoryName= context.getResources().getString(R.string.about_page_device);
        AboutPageCategoryItem deviceCategoryItem = new AboutPageCategoryItem.Builder()
                .setCategoryName(categoryName)
                .setContext(context)
                .addItem(R.string.platform_version, AboutPageHelper.getDevicePlatform(context))
                .addItem(R.string.device_model, AboutPageHelper.getDeviceModel())
                .addItem(R.string.device_manufacturer, AboutPageHelper.getManufacturer())
                .addItem(R.string.fingerprint, AboutPageHelper.getFingerprint())
                .addItem(R.string.brand, AboutPageHelper.getBrand())
                .build();
        return deviceCategoryItem;
    }

    private AboutPageCategoryItem getNetworkAboutCategory(){
        String categoryName=context.getResources().getString(R.string.about_page_network);
        // The constructor stores the connectivity manager and active network info in static fields
        // that getNetworkType and getDNSServer read, so it has to run before those calls.
        AboutPageHelper aboutPageHelper=new AboutPageHelper(context);
        String networkName=aboutPageHelper.getNetworkName(context);
        // An SSID containing "unknown ssid" is replaced by null instead of being shown as a
        // network name.
        if(networkName !=null && networkName.indexOf("unknown ssid") >=0) {
           networkName=null;
        }
        AboutPageCategoryItem.Builder builder=new AboutPageCategoryItem.Builder()
                .setCategoryName(categoryName)
                .setContext(context)
                .addItem(R.string.network_type, aboutPageHelper.getNetworkType())
                .addItem(R.string.network_name, networkName)
                .addItem(R.string.ip_address, aboutPageHelper.getIPAddress(context))
                .addItem(R.string.dns_server, aboutPageHelper.getDNSServer());
        // The MAC address row is added last, and only on managed devices.
        if(managers.itvSession.isMangedDevice()){
            builder.addItem(R.string.mac_address,managers.sessionData.getMacAddress());
        }
        AboutPageCategoryItem networkCategoryItem = builder.build();
        return networkCategoryItem;
    }
}
