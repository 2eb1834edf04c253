/*
 * Counts down from 60 on its own thread, broadcasting the remaining seconds as the "no" extra of a
 * "button_second" intent each second. At zero it broadcasts a fixed label and stops.
 */
package com.lantevel.kuaixiu.utils.common.net;

import android.content.Context;
import android.content.Intent;

public class ThreadButton extends Thread{
	private Context ctx;
	private int i=60;
	private volatile boolean run=true;

	public ThreadButton(Context ctx) {
		this.ctx=ctx;
	}

	@Override
	public void run() {
		while(run){
			Intent myIntent = new Intent("button_second");
			myIntent.putExtra("no",i+"");
			ctx.sendBroadcast(myIntent);
			try {
				i--;
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The count is decremented before sleeping, so broadcasts carry 60 down to 1 and the
			// label replaces 0.
			if(i==0){
				myIntent.putExtra("no","获取验证码");
				ctx.sendBroadcast(myIntent);
				run=false;
			}
		}
	}

	public void stopThread(){
		this.run=false;
	}
}
