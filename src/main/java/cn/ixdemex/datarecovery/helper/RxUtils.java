/*
 * Wraps RxJava 1 Observables so callers can run work off the main thread and get results back on
 * it. runAsync computes a ResultTask on the io scheduler and hands the result to onResult on the
 * Android main thread. runAction runs an Action on an io thread, and runCallback runs a Callback
 * on the main thread. In each case a thrown exception is only printed, and the caller's result
 * method is not called.
 */
package cn.ixdemex.datarecovery.helper;

import android.support.annotation.NonNull;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RxUtils {

    /**
     * 异步方法
     */
    public static <T> void runAsync(@NonNull final ResultTask<T> callback) {
        // fromCallable runs compute only on subscription, which subscribeOn puts on an io thread;
        // observeOn moves onResult to the main thread.
        Observable.fromCallable(() -> runTask(callback))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> deliverResult(callback, o), e -> logError(e));
    }

    /**
     * The raw ResultTask lets one helper serve any T; the Object handed to deliverResult is always
     * what the same task's compute returned.
     */
    private static Object runTask(ResultTask task) throws Exception {
        return task.compute();
    }

    private static void deliverResult(ResultTask task, Object result) {
        task.onResult(result);
    }

    private static void logError(Throwable throwable) {
        throwable.printStackTrace();
    }


    /**
     * 异步任务
     */
    public abstract static class ResultTask<T> {
        /**
         * Called on the main thread with whatever compute returned; it is skipped when compute
         * throws.
         */
        public abstract void onResult(T result);

        public abstract T compute();
    }


    /**
     * 运行事件类
     */
    public static <T, V> void runMapper(@NonNull Mapper<T, V> mapper) {
        Observable.fromCallable(new Callable<Mapper<T, V>>() {
            @Override
            public Mapper<T, V> call() throws Exception {
                return null;
            }
        })
        ;
    }

    public abstract static class Mapper<T, V> {

        public abstract T getInput();

        public abstract V transform(T input, V o);

        public class Pair<T, V> {
            private T first;
            private V second;

            public T getFirst() {
                return first;
            }

            public void setFirst(T first) {
                this.first = first;
            }

            public V getSecond() {
                return second;
            }

            public void setSecond(V second) {
                this.second = second;
            }


        }

    }


    /**
     * 工具类，运用异步去执行代码
     */
    public interface Action {
        public void run();
    }


    /**
     * 通常运用于异步方法结束后回调
     */
    public static interface Callback {
        public void run();
    }


    /**
     * 运行异步任务
     */
    public static void runAction(@NonNull Action action) {
        // just() emits the action straight away on the calling thread; observeOn moves run() and
        // any error handling onto an io thread.
        Observable.just(action)
                .observeOn(Schedulers.io())
                .subscribe(act -> invokeAction(act), e -> logStreamError(e));
    }

    private static void invokeAction(Action act) {
        act.run();
    }

    private static void logStreamError(Throwable throwable) {
        throwable.printStackTrace();
    }


    /**
     * 回调类，在主线程执行
     */
    public static void runCallback(@NonNull Callback callback) {
        // Even when called from the main thread, observeOn posts the run to a later turn of the
        // looper, so it runs after the current code returns.
        Observable.just(callback)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(cb -> invokeCallback(cb), e -> logErrorQuietly(e));
    }

    private static void invokeCallback(Callback cb) {
        cb.run();
    }

    private static void logErrorQuietly(Throwable throwable) {
        throwable.printStackTrace();
    }


}
