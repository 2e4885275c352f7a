// Part of the billing stand-in (the store's billing service can't be had here): the outcome of a
// billing operation, a response code of IabHelper and a message.
package me.quadaza.custom.purchase;

public class IabResult
{
    private final int response;
    private final String message;

    public IabResult(int response, String message)
    {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess()
    {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    @Override
    public String toString()
    {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
