/*
 * Part of the stand-in backend server (see StubServer): web/print-srv — print jobs and their
 * status (PrintResultInfo: status 1 = waiting, 2 = printed, 3 = failed). Jobs are rows of the
 * "printJob" table ("tag" true for tag-printer jobs), added by the endpoints that print.
 */
package server;

import com.google.gson.JsonObject;

import static server.StubServer.Access.COMPANY;
import static server.Store.num;

final class PrintSrv {
    static final long JOB_UNKNOWN = 112001404L;

    static void register(StubServer s) {
        s.on("GET", "web/print-srv/v0/print/job-status/{jobId}", COMPANY, r -> jobStatus(r, false));
        s.on("GET", "web/print-srv/v0/tag-template/printStatus/{jobId}", COMPANY, r -> jobStatus(r, true));
    }

    private static Object jobStatus(Req r, boolean tag) {
        long jobId = r.lng("jobId");
        JsonObject job = r.store.get("printJob", jobId);
        if (job == null || num(job, "companyId") != r.companyId()
                || tag != (job.has("tag") && job.get("tag").getAsBoolean())) {
            throw new StubServer.ApiError(JOB_UNKNOWN, "打印任务不存在");
        }
        JsonObject out = job.deepCopy();
        out.remove("id");
        out.remove("companyId");
        out.remove("tag");
        out.addProperty("jobId", jobId);
        return out;
    }
}
