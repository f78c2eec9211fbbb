/*
 * Process-wide registry for shared objects such as the main activity, its application context,
 * settings, databases, location tracker, API client and ad banner. Other code stores each object
 * through a setter and reads it back through the matching getter; no getter creates or checks
 * anything, so each returns null until its setter or initialize has run. initialize binds the
 * activity and stores a new SettingsManager, but the initialized flag only changes through
 * setInitialized.
 */
package com.melnerex.everlastingmemory;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;

import com.melnerex.bubbleview.BubbleLayout;

enum AppState {
	/**
	 * The single enum constant is created once per class loader, so every caller shares these
	 * fields.
	 */
	INSTANCE;

	//====================================
	//Fields
	//====================================
	private SettingsManager settingsManager;
	private SettingsManager2 settings;
	private LocationTracker locationTracker;
	/**
	 * Strong reference to the current activity; each bindActivity replaces it.
	 */
	private EverlastingMemory mainActivity;
	private Context appContext;
	private AdBannerManager adBanner;
	private RelationDatabase relationDatabase;
	private ProtectionDatabase protectionDatabase;
	private GoogleApiClient apiClient;
	private BubbleLayout bubble;
	/**
	 * Starts false and is changed only by setInitialized.
	 */
	private boolean initialized;
	
	//====================================
	//Setter/getter
	//====================================
	public AdBannerManager getAdBanner(){
		return this.adBanner;
	}
	
	public Context getAppContext(){
		return this.appContext;
	}
	
	public ProtectionDatabase getProtectionDatabase(){
		return this.protectionDatabase;
	}
	
	public RelationDatabase getRelationDatabase(){
		return this.relationDatabase;
	}
	
	public GoogleApiClient getApiClient(){
		return this.apiClient;
	}
	
	public LocationTracker getLocationTracker() {
		return this.locationTracker;
	}
	
	public EverlastingMemory getMainActivity(){
		return this.mainActivity;
	}
	
	public SettingsManager2 getSettings(){
		return this.settings;
	}
	
	public BubbleLayout getBubble(){
		return this.bubble;
	}
	
	public SettingsManager getSettingsManager(){
		return this.settingsManager;
	}

	/**
	 * The settings manager is built from the activity before the activity is bound here. The caller
	 * must set the initialized flag separately.
	 */
	void initialize(
			final EverlastingMemory mainActivity
			){
		//initialize settings manager
		SettingsManager settingsManager=
				new SettingsManager(mainActivity);
		
		//attach new main activity
		this.bindActivity(mainActivity);
		//store settings manager
		this.setSettingsManager(settingsManager);
	}

	public boolean isInitialized() {
		return this.initialized;
	}

	public void setAdBanner(AdBannerManager adBanner) {
		this.adBanner = adBanner;
	}
	
	public void setProtectionDatabase(
			final ProtectionDatabase protectionDatabase
			){
		this.protectionDatabase=protectionDatabase;
	}
	
	public void setRelationDatabase(
			final RelationDatabase relationDatabase
			){
		this.relationDatabase=relationDatabase;
	}
	
	public void setApiClient(
			final GoogleApiClient apiClient
			){
		this.apiClient=apiClient;
	}
	
	public void setLocationTracker(
			final LocationTracker locationTracker
			){
		this.locationTracker=locationTracker;
	}
	
	/**
	 * The activity must be non-null; the application context taken from it lives for the whole app
	 * rather than for this activity.
	 */
	void bindActivity(
			final EverlastingMemory activity
			){
		//store reference
		this.mainActivity=activity;
		//retrieve application context
		this.appContext=this.mainActivity.getApplicationContext();
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	public void setSettings(SettingsManager2 settings) {
		this.settings = settings;
	}

	public void setBubble(
			final BubbleLayout bubble
			){
		this.bubble=bubble;
	}
	
	void setSettingsManager(
			final SettingsManager settingsManager
			){
		this.settingsManager=settingsManager;
	}
}
