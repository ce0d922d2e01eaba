/*
 * Fetches an image by id on a background thread and returns a Future for the scaled bitmap. load
 * wraps download and scale in one FutureTask on a shared thread pool. download runs the Retrofit
 * call synchronously, decodes the base64 result, and throws IOException on a failed response, a
 * missing result or undecodable bytes. Future.get then rethrows that exception wrapped in an
 * ExecutionException.
 */
package com.mirotra.customer.core.common.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.mirotra.customer.core.base.network.PosBaseResponse;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.history.network.HistoryApi;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import retrofit2.Response;

/**
 * Downloads product images from the backend ("images/{imageId}", the bytes as base64 in the JSON
 * envelope's result) and scales them.
 */
public final class BitmapLoader {
    /**
     * A cached pool creates threads on demand and reuses idle ones, so loads run in parallel
     * instead of queueing.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private BitmapLoader() {
    }

    public static Future<Bitmap> load(final String imageId, final int size, final boolean square) {
        FutureTask<Bitmap> task = new FutureTask<>(() -> scale(download(imageId), size, square));
        EXECUTOR.execute(task);
        return task;
    }

    private static Bitmap download(String imageId) throws IOException {
        // execute() blocks the calling thread; here that is the executor thread running the task.
        Response<PosBaseResponse<String>> response = Application.getInstance().createApi(HistoryApi.class).getImage(imageId).execute();
        PosBaseResponse<String> body = response.body();
        if (!response.isSuccessful() || body == null || body.result == null) {
            throw new IOException("Image " + imageId + " not loaded: HTTP " + response.code());
        }
        byte[] bytes = Base64.decode(body.result, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) {
            throw new IOException("Image " + imageId + " could not be decoded");
        }
        return bitmap;
    }

    private static Bitmap scale(Bitmap bitmap, int size, boolean square) {
        // The width is always size, and the height keeps the aspect ratio unless square is set.
        // For size 200 on an 800x600 image this gives 200x150. Math.max keeps a very wide image at
        // least 1 pixel high.
        int height = square ? size : Math.max(1, Math.round(size * (float) bitmap.getHeight() / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, size, height, true);
    }
}
