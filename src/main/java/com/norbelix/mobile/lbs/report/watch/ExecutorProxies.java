/*
 * Wraps executors in JDK dynamic proxies that replace each submitted task with a tracking
 * decorator tied to a WatchMonitor, then forward the call to the real executor. One-shot tasks
 * become TrackedRunnable or TrackedCallable, which register with the monitor when they begin
 * running. Fixed-rate tasks are registered when they are scheduled and wrapped in
 * PeriodicTrackedRunnable. All other methods pass through unchanged, and exceptions from the
 * delegate are unwrapped so the proxy throws what the wrapped executor threw.
 */
package com.norbelix.mobile.lbs.report.watch;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

public class ExecutorProxies {

    public static ExecutorService wrapExecutor(ExecutorService service, WatchMonitor monitor) {
        // The proxy implements only the ExecutorService interface, so it cannot be cast to a
        // concrete executor class.
        return (ExecutorService) Proxy.newProxyInstance(ExecutorProxies.class.getClassLoader(),
                new Class[] { ExecutorService.class },
                new ExecutorHandler(service, monitor));
    }

    public static ScheduledExecutorService wrapScheduledExecutor(ScheduledExecutorService service,
                                                                 WatchMonitor monitor) {
        return (ScheduledExecutorService) Proxy.newProxyInstance(ExecutorProxies.class.getClassLoader(), new Class[] {ScheduledExecutorService.class},
                new ScheduledExecutorHandler(service, monitor));
    }


    static final class ScheduledExecutorHandler implements InvocationHandler {

        private final ScheduledExecutorService service;
        private final WatchMonitor monitor;

        private ScheduledExecutorHandler(ScheduledExecutorService service, WatchMonitor monitor) {
            this.service = service;
            this.monitor = monitor;
        }

        @Override
        public final Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Covers every method whose name begins with "schedule".
            if (method.getName().startsWith("schedule")) {
                if (args[0] instanceof Runnable) {
                    Runnable wrapped = null;
                    // A fixed-rate task is registered once here and stays registered across runs;
                    // each run only marks start and reset, so its duration is measured per run.
                    if (method.getName().contains("Rate")) {
                        this.monitor.register(args[0]);
                        wrapped = new PeriodicTrackedRunnable((Runnable) args[0], this.monitor);
                    } else {
                        wrapped = new TrackedRunnable((Runnable) args[0], this.monitor);
                    }
                    args[0] = wrapped;
                } else if (args[0] instanceof Callable) {
                    args[0] = new TrackedCallable((Callable) args[0], this.monitor);
                } else {
                    // Any other first argument, including null, fails here before the executor is
                    // reached.
                    throw new UnsupportedOperationException();
                }
            }
            // Exceptions thrown by the delegate, such as RejectedExecutionException, arrive
            // wrapped in InvocationTargetException. They are unwrapped here so callers see
            // the original exception.
            try {
                return method.invoke(this.service, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
    }


    static final class ExecutorHandler implements InvocationHandler {

        private final ExecutorService service;
        private final WatchMonitor monitor;

        private ExecutorHandler(ExecutorService service, WatchMonitor monitor) {
            this.service = service;
            this.monitor = monitor;
        }

        @Override
        public final Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Only submit and execute with at least one argument are wrapped; invokeAll, shutdown
            // and similar calls pass through.
            if ((method.getName().equals("submit") || method.getName().equals("execute")) && args.length > 0) {
                // Runnable is checked first, so an object that implements both interfaces is
                // tracked as a Runnable.
                if (args[0] instanceof Runnable) {
                    args[0] = new TrackedRunnable((Runnable) args[0], this.monitor);
                } else if (args[0] instanceof Callable) {
                    args[0] = new TrackedCallable((Callable) args[0], this.monitor);
                } else {
                    throw new UnsupportedOperationException();
                }
            }
            try {
                return method.invoke(this.service, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
    }
}
