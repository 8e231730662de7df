/*
 * Exercises MessageHub through Messenger objects. deadMessenger builds a messenger whose every
 * send fails, and registerWithHub hands it to the hub as a new process, so a test can count the
 * hub's send attempts. The other tests run ProcessWorker objects as further processes, which reach
 * the hub either through ApptimizeService's binding or through the hub's messenger given to them
 * directly. They check the shared sync slot, the finish notice and which process has the hub.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;

import java.lang.reflect.Proxy;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

    /**
     * Each callback appends the process name and the outcome to the queue, so a test reads the
     * order of grants and refusals with poll. poll gives null after its timeout, which fails the
     * assertion instead of hanging the test.
     */
    private static WorkerListener listener(BlockingQueue<String> events, String name) {
        return new WorkerListener() {
            @Override
            public void onSyncRefused() {
                events.add(name + " refused");
            }

            @Override
            public void onSyncGranted() {
                events.add(name + " granted");
            }
        };
    }

    /** A messenger of a process that is gone: every send fails with the given exception. */
    static Messenger deadMessenger(AtomicInteger sends, RemoteException failure) {
        // Messenger wraps the binder through IMessenger.Stub.asInterface, which calls
        // queryLocalInterface and gets null here, so every send goes through transact, where the
        // failure is thrown. Methods returning boolean, such as isBinderAlive, answer false.
        IBinder binder = (IBinder) Proxy.newProxyInstance(IBinder.class.getClassLoader(), new Class<?>[] {IBinder.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("transact")) {
                        sends.incrementAndGet();
                        throw failure;
                    }
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
        return new Messenger(binder);
    }

    /** Registers a process that answers through the given messenger, and waits until the hub handled it. */
    static void registerWithHub(Messenger replyTo) throws Exception {
        Message register = Message.obtain();
        register.what = 1;
        register.replyTo = replyTo;
        MessageHub.getSharedMessenger().send(register);
        CountDownLatch handled = new CountDownLatch(1);
        // The countdown is posted to SessionManager's handler after the send. await's result is
        // ignored, so after 5 s the method returns anyway and the caller's counts decide the test.
        SessionManager.getInstance().getHandler().post(handled::countDown);
        handled.await(5, TimeUnit.SECONDS);
    }

    @Test
    public void processesShareTheHubsSyncSlotThroughTheService() throws Exception {
        // the device's pid of the app's main process (Robolectric's is 0, the hub's "no process")
        ShadowProcess.setPid(4321);
        Application app = TestHost.start(new ApptimizeOptions());
        ApptimizeManager manager = Apptimize.core.manager;
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        manager.setListener(listener(events, "main"));
        manager.resume();
        assertEquals("main granted", events.poll(5, TimeUnit.SECONDS));

        // the service hands the hub's messenger to the other processes
        Intent intent = new Intent(app, ApptimizeService.class);
        // A created service's onBind is expected to return the main process's own hub binder. That
        // binder is then registered with the shadow application, so a bindService for this intent
        // connects to it.
        IBinder binder = Robolectric.buildService(ApptimizeService.class, intent).create().get().onBind(intent);
        assertSame(manager.getMessenger().getBinder(), binder);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, ApptimizeService.class), binder);

        // This worker gets pid 4322, one above the main process. It gets null where the
        // finish-notice test passes the hub's messenger, so it reaches the hub through the binding
        // registered above.
        ProcessWorker other = new ProcessWorker(manager, app, new EventRecorder(), android.os.Process.myPid() + 1, null);
        other.setListener(listener(events, "other"));
        other.initialize();
        shadowOf(Looper.getMainLooper()).idle();
        other.resume();
        // The main process still holds the slot, so the other process is refused. Once
        // manager.pause gives the slot up, the same request is granted.
        assertEquals("other refused", events.poll(5, TimeUnit.SECONDS));
        manager.pause();
        other.resume();
        assertEquals("other granted", events.poll(5, TimeUnit.SECONDS));
        other.quitLoop();
    }

    @Test
    public void aMessageTooLargeForTheMessengerIsRetriedThenDropped() throws Exception {
        TestHost.start(new ApptimizeOptions());
        AtomicInteger sends = new AtomicInteger();
        registerWithHub(deadMessenger(sends, new TransactionTooLargeException()));
        // Three transact calls are expected: the first send and two retries, after which the
        // message is dropped.
        assertEquals(3, sends.get());
    }

    @Test
    public void theFinishNoticeReachesEveryRegisteredProcess() throws Exception {
        Application app = TestHost.start(new ApptimizeOptions());
        ApptimizeManager manager = Apptimize.core.manager;
        ProcessWorker first = new ProcessWorker(manager, app, new EventRecorder(), android.os.Process.myPid() + 1,
                MessageHub.getSharedMessenger());
        ProcessWorker second = new ProcessWorker(manager, app, new EventRecorder(), android.os.Process.myPid() + 2,
                MessageHub.getSharedMessenger());
        first.initialize();
        second.initialize();
        Message finish = Message.obtain();
        finish.what = 6;
        MessageHub.getSharedMessenger().send(finish);
        // The notice arrives asynchronously, so this polls up to 100 times every 50 ms, 5 s in
        // all.
        for (int i = 0; i < 100 && !(first.finished && second.finished); i++) {
            Thread.sleep(50);
        }
        assertTrue(first.finished);
        assertTrue(second.finished);
        first.quitLoop();
        second.quitLoop();
        // Apptimize.disabled is a static flag. It is set back to false so this test leaves no
        // disabled library to the tests after it.
        Apptimize.disabled = false;
    }

    @Test
    public void onlyTheServicesProcessHasTheHub() {
        Application app = TestHost.start(new ApptimizeOptions());
        assertFalse(Storage.hasSeparateProcessComponents(app));

        // the app runs the library's service in a process of its own
        ServiceInfo service = new ServiceInfo();
        service.packageName = app.getPackageName();
        service.name = ApptimizeService.class.getName();
        service.processName = app.getPackageName() + ":apptimize";
        // This entry has the same package and class name as the one TestHost added, so it replaces
        // that entry and moves the service into the process named with the :apptimize suffix.
        shadowOf(app.getPackageManager()).addOrUpdateService(service);
        assertTrue(Storage.hasSeparateProcessComponents(app));
        ApptimizeManager manager = new ApptimizeManager(new EventRecorder());
        manager.initialize(app);
        assertFalse(manager.isMainProcess());
        assertNull(manager.getMessenger());
    }
}
