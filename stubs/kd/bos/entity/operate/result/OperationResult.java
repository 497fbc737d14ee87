// Stand-in of the host platform's API: the result of an operation; it succeeds when it has no messages.
package kd.bos.entity.operate.result;

import java.util.List;
import java.util.stream.Collectors;

public class OperationResult {
    private final List<IOperateInfo> errors;

    public OperationResult(List<IOperateInfo> errors) {
        this.errors = errors;
    }

    public boolean isSuccess() {
        return errors.isEmpty();
    }

    public String getMessage() {
        return errors.stream().map(IOperateInfo::getMessage).collect(Collectors.joining(";"));
    }

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return errors;
    }
}
