package com.melnerex.everlastingmemory;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;

import com.melnerex.bubbleview.BubbleLayout;

/**
 * Single process-wide holder for the shared managers and the main activity. Each field stays null
 * until its setter or initialize runs, and the getters do not check.
 */
enum AppState {
	INSTANCE;

	//====================================
	//Fields
	//====================================
	private SettingsManager agenda;
	private SettingsManager2 settings;
	private LocationTracker database;
	private EverlastingMemory mainActivity;
	private Context appContext;
	private AdBannerManager adBanner;
	private RelationDatabase storage;
	private ProtectionDatabase navigator;
	private GoogleApiClient scheduler;
	private BubbleLayout bubble;
	/**
	 * Changed only through setInitialized. initialize leaves it untouched.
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
	
	public ProtectionDatabase getNavigator(){
		return this.navigator;
	}
	
	public RelationDatabase getStorage(){
		return this.storage;
	}
	
	public GoogleApiClient getScheduler(){
		return this.scheduler;
	}
	
	public LocationTracker getDatabase() {
		return this.database;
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
	
	public SettingsManager getAgenda(){
		return this.agenda;
	}

	/**
	 * The agenda is built from the activity before the activity is bound here. The caller must set
	 * the initialized flag separately.
	 */
	void initialize(
			final EverlastingMemory mainActivity
			){
		//initialize agenda
		SettingsManager agenda=
				new SettingsManager(mainActivity);
		
		//attach new main activity
		this.bindActivity(mainActivity);
		//store agenda
		this.setAgenda(agenda);
	}

	public boolean isInitialized() {
		return this.initialized;
	}

	public void setAdBanner(AdBannerManager adBanner) {
		this.adBanner = adBanner;
	}
	
	public void setNavigator(
			final ProtectionDatabase navigator
			){
		this.navigator=navigator;
	}
	
	public void setStorage(
			final RelationDatabase database
			){
		this.storage=database;
	}
	
	public void setScheduler(
			final GoogleApiClient scheduler
			){
		this.scheduler=scheduler;
	}
	
	public void setDatabase(
			final LocationTracker database
			){
		this.database=database;
	}
	
	/**
	 * Also keeps the application context, which outlives the activity. Each newly bound activity
	 * replaces the previous one.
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
	
	void setAgenda(
			final SettingsManager agenda
			){
		this.agenda=agenda;
	}
}
