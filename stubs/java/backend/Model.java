/*
 * Stand-in for the app's backend (the replacement server in stubs/): the records it keeps in
 * memory (accounts, certificates, sign tasks, empowerments, login tasks, SDK sign serials,
 * liveness orders).
 */
package backend;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

class Model {

    static class User {
        long id;
        String relBizNo;
        String uuid;
        String name;
        String phoneNo;
        String idcard = "";
        String department = "";
        List<String> bizNums = new ArrayList<>();
        int type;
        int status = 1;
        int realNameState;
        String jpushUuid;
        boolean jpushRegistered;
        String pinHash;
        Cert deposit;
        Cert partner;
        String stamp;
        byte[] face;
        byte[] standardImg;
        long authUntil;
        int authSignCount;
        boolean freePinAgreed;
        String createTime;
        String identyId;
        String ocrName;
        String ocrCertId;
        List<String[]> history = new ArrayList<>();
    }

    static class Cert {
        String uuid;
        long id;
        String relBizNo;
        X509Certificate x509;
        /** Held by the server for a deposit certificate; null when the key stays on the device. */
        PrivateKey key;
    }

    static class Task {
        long id;
        String mainProcUuid;
        String signedUuid;
        String title;
        String sponsor;
        String startTime;
        String endTime = "";
        /** sponsor (in progress), complete, reject, revoke. */
        String status = "sponsor";
        List<Sub> subs = new ArrayList<>();
        byte[] pdf;
    }

    static class Sub {
        long subId;
        String subProcUuid;
        String relBizNo;
        /** waiting, signed, reject. */
        String status = "waiting";
        String signedTime = "";
    }

    static class Auth {
        String uuid;
        String origin;
        String authorized;
        String start;
        String end;
        String created;
        /** 0 active, 1 frozen, -1 cancelled; 2 (expired) is computed from the end time. */
        int status;
    }

    static class LoginTask {
        long id;
        String identifyUuid;
        String taskUuid;
        String appUuid;
        String identifyLoginUuid;
        String relBizNo;
        /** new, shown, claimed, approved, refused. */
        String state = "new";
    }

    static class Serial {
        String serial;
        String relBizNo;
        String title;
        List<String[]> files = new ArrayList<>();
        int docVersion;
        boolean claimed;
        /** waiting, signed, refused. */
        String state = "waiting";
    }

    static class CaTask {
        long id;
        String uuid;
        String relBizNo;
        String title;
        String signHash;
        String confirmMsg;
        /** 0 waiting, 1 signed, 2 refused. */
        int signStatus;
    }

    static class Vivo {
        String vdUuid;
        String uuid;
        String name;
        String idNo;
        String relBizNo;
        String orderNo;
        String nonce;
        String csrfToken;
        String bizSeqNo;
        String lips;
        String faceCode;
        String resultSign;
        boolean cancelled;
    }
}
