package com.evsara.mdt.system;

public class Result {
    boolean               isSuccess = true; // the result of a job
    Error                 userError = null; //the error object that will be ignored if isSuccess==true

    //region <Factory>
    public static Result getInstance() {
        return new Result();
    }
    //endregion

    //region <isError>
    public Error getUserError() {return userError;}
    /**
     * A null argument leaves the current state unchanged.
     */
    public void  setUserError(Error userError) {
        //We set error ONLY if null is not passed
        if (userError != null) {
            this.userError = userError;
            this.isSuccess = false;
        }
    }

    public boolean  isSuccess() {return isSuccess;}
    /**
     * Clears userError even when isSuccess is false, so isError() can be true with no error
     * object.
     */
    public void     setIsSuccess(boolean isSuccess) {
        this.userError = null;
        this.isSuccess = isSuccess;
    }
    //endregion

    public  boolean isError() {return !isSuccess;}
    /**
     * Leaves userError set, so getUserError can still return the old error.
     */
    public  void    reset() {
        isSuccess = true;
    }

    @Override
    public String toString() {
        return (userError != null?userError.toString():null);
    }
}
