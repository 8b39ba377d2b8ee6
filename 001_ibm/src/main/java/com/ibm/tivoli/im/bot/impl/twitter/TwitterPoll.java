package com.ibm.tivoli.im.bot.impl.twitter;

import com.ibm.twitter.api.messages.DirectMessage;
import com.ibm.twitter.api.methods.Direct_Messages;
import com.ibm.twitter.api.methods.MethodExecutionException;
import com.ibm.twitter.api.methods.Rate_Limit;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import oauth.common.OAuth;
import oauth.util.EncryptionException;

final class TwitterPoll extends Thread {

	private final TwitterIMBotDriver driver;
	private final long interval; // polling interval in milliseconds
	private volatile boolean running = false;

	/**
	 * Creates a TwitterPoll thread bound to a specific polling rate.
	 * 
	 * @param interval_seconds
	 */
	public TwitterPoll(TwitterIMBotDriver driver, int interval_seconds) {
		this.driver = driver;
		// Seconds are turned into milliseconds as a long, so 30 gives 30000.
		this.interval = (interval_seconds * 1000L);
	}

	@Override
	public void run() {
		running = true;
		while (running) {
			// var for the twitter method Direct Message
			Direct_Messages dm_method = new Direct_Messages(driver.last_dm_id);

			try {
				OAuth oauth1 = driver.getOAuth();
				if (oauth1 != null) {
					dm_method.execute(oauth1.sign(dm_method.method,
							new URL(dm_method.surl)).toString());
					// the direct messages returned by the method
					List<DirectMessage> results = dm_method.getResult();
					// loops through all the result
					if (results != null && !results.isEmpty()) {
						for (DirectMessage message : results) {
							// log the result of twitter message incoming
							driver.log("Twitter Bot:: Incoming Message: " + message.text, 3);
							// hand each message to the driver
							driver.messageReceived(message.sender.screen_name,
									message.text, message);
						}
						//set the last polled message id... 
						driver.log("Persisting last_id", 3);
						// to the MAXPROPVALUE with the id.
						driver.persistLastID(results.get(0).id);
					}
				}

				// wait before polling again
				driver.log("Twitter Bot:: Sleeping for " + interval, 2);
				pause();

			} catch (IOException e) {
				driver.log(e, 1);
				pause();

			} catch (EncryptionException e) {
				driver.log(e, 1);
				pause();
			} catch (MethodExecutionException me) {
				// A 400 status is handled as a rate limit: the wait is read in seconds from the
				// second result element, and no normal sleep follows.
				if (me.statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
					Rate_Limit rate_method = new Rate_Limit();
					try {
						rate_method.execute(driver
								.getOAuth()
								.sign(rate_method.method,
										new URL(rate_method.surl)).toString());
						long tempInterval = 1000 * ((Long) rate_method
								.getResult()[1]);
						driver.log(
								"Twitter Bot:: Rate Limit Exceeded. Sleeping for: "
										+ tempInterval, 2);
						Thread.sleep(tempInterval);
					} catch (InterruptedException e) {
						driver.log(e, 3);
					} catch (Exception e) {
						driver.log(e, 1);
					}
				} else {
					// Any other status is logged, then the normal interval is waited before the
					// next attempt.
					driver.log(me, 1);
					driver.log("Twitter Bot:: Sleeping for " + interval, 3);
					pause();
				}
			}
		}
	}

	// Waits the interval before the next poll.
	private void pause() {
		try {
			Thread.sleep(interval);
		} catch (InterruptedException e) {
			driver.log(e, 3);
		}
	}

	void kill() {
		// Only stops the loop after the current sleep; it does not interrupt the thread.
		running = false;
	}

}
